package com.garraria

/** Other names under which callers reach ScreenUtils (strings and sizes). */
typealias Strings = ScreenUtils
typealias StringResources = ScreenUtils
typealias ResourceStrings = ScreenUtils
typealias Res = ScreenUtils
typealias Q = ScreenUtils

/** Other names under which callers reach AppInfo (app, device and OS facts). */
typealias DeviceInfo = AppInfo
typealias API = AppInfo
typealias Utils = AppInfo

/** Other names under which callers reach ImageDrawer2. */
typealias ImageDrawer = ImageDrawer2
typealias CanvasUtils = ImageDrawer2
