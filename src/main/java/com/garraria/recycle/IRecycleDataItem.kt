package com.garraria.recycle

/**
 * Any item that a UIArrayRecycle list can show: its lists take plain objects and pick each item's
 * view by the item's class.
 */
typealias IRecycleDataItem = Any
