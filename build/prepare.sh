#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class paths and makes R.java and the resource APK with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-aar-classes $t/generated-sources/r
for a in $t/aars/*/*.aar; do
  [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"
done
for d in $t/aars/main/*/ $t/aars/test/*/; do
  case "$d" in $t/aars/test/*) out=$t/test-aar-classes ;; *) out=$t/classes ;; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
done
res=(); pkgs=com.lorvetro:com.lorvetro.module:com.elvitor.ad
for d in $t/aars/main/*/; do
  [ -d "$d"res ] || continue
  res+=(-S "$d"res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  [ "$p" = androidx.lifecycle.viewmodel.savedstate ] || pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/app.ap_
