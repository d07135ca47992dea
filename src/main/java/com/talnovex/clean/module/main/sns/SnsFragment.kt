package com.talnovex.clean.module.main.sns

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseFragment

/** The SNS tab: the place of the feed; it shows its empty state until the feed is built. */
class SnsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sns, container, false)
}
