/*
 * Empty marker interface; its type serves as a Helpers lookup key.
 */
package com.session.core.interfaces

interface IExoCoreHelper
