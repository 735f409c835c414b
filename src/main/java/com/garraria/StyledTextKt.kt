/*
 * A short entry point that returns a fresh, empty StyledTextBuilder for chaining.
 */
package com.garraria

fun chars(): StyledTextBuilder =
	StyledTextBuilder()
