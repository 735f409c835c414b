/*
 * Adds chainable extension functions to StyledTextBuilder that set either a typeface file or a
 * fixed color and then return the same builder, so several calls can be joined in one expression;
 * two top-level functions offer the typeface setters as plain calls that take the builder as an
 * argument.
 */
package com.session.core.utils

import com.garraria.StyledTextBuilder

fun StyledTextBuilder.regular(): StyledTextBuilder
{
    typeface("OpenSans-Regular.ttf")
    return this
}

fun StyledTextBuilder.medium(): StyledTextBuilder
{
    typeface("OpenSans-SemiBold.ttf")
    return this
}

fun StyledTextBuilder.black(): StyledTextBuilder
{
    // A hex literal above Int.MAX_VALUE is a Long in Kotlin, so toInt() is needed to pass the same
    // 32 bits to color(); the other color functions below do the same.
    color(0xFF000000.toInt())
    return this
}

fun StyledTextBuilder.white(): StyledTextBuilder
{
    color(0xFFFFFFFF.toInt())
    return this
}

fun StyledTextBuilder.gray(): StyledTextBuilder
{
    color(0xFF999999.toInt())
    return this
}

fun StyledTextBuilder.accent(): StyledTextBuilder
{
    color(0xFF9266E4.toInt())
    return this
}

fun StyledTextBuilder.blue(): StyledTextBuilder
{
    color(0xFF613BFE.toInt())
    return this
}

fun StyledTextBuilder.green(): StyledTextBuilder
{
    color(0xFF62B157.toInt())
    return this
}

// Plain forms: regular(builder), medium(builder).
@JvmName("regularOf") fun regular(builder: StyledTextBuilder): StyledTextBuilder = builder.regular()
@JvmName("mediumOf") fun medium(builder: StyledTextBuilder): StyledTextBuilder = builder.medium()
