package com.talnovex.clean.module.player

import androidx.fragment.app.Fragment

/** A page of the media viewers (ImagePagerAdapter). */
abstract class BasePlayerFragment : Fragment()
