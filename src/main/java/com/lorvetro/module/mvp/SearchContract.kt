package com.lorvetro.module.mvp

import com.lorvetro.module.bean.locate.City

interface SearchContract {
    interface View {
        fun showAddressName(cities: List<City>)
    }
}
