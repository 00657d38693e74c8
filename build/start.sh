#!/usr/bin/env bash
# The start command: builds, then runs the launcher under Robolectric with the server stand-ins.
#   build/start.sh                                   the launcher (SplashActivity)
#   build/start.sh HomeActivity DATA.json LAT,LNG    begins behind the signature check at that screen
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
exec java -Djava.security.manager=allow -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 \
  ${1:+-Dstart.activity=$1} ${2:+-Dstart.weather=$2} ${3:+-Dstart.location=$3} \
  -cp "target/test-classes:target/classes:target/test-aar-classes:$(cat target/cp.txt)" host.Start
