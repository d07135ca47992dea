package com.talnovex.clean.module.video.event

/**
 * Back was pressed while the comment panel was open; the panel closes itself.
 */
class BackPressEvent
