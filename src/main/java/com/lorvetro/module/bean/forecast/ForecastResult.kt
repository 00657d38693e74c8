package com.lorvetro.module.bean.forecast

typealias ForecastResult = ForecastBeanResult
