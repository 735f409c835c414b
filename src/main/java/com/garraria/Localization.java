package com.garraria;

/**
 * Adds no members; behaves exactly like ScreenUtils under the name its string callers use.
 */
public class Localization extends ScreenUtils {
}
