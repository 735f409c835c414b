/*
 * Empty generic abstract base with no members or state.
 */
package ru.braravik;

public abstract class TypedBase<T>{
}
