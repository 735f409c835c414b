package com.session.core.extensions

/**
 * Перебор массива и ищем первое не null значение в переданной функции, которой обрабатываем каждый элемент массива
 */
fun <D, T> List<D>.firstNonNullValue(where: (D)-> T?) : T?{
    if(this.isEmpty())
        return null
    this.forEach {
        where(it)?.let { return it }
    }
    return null
}

fun <D> ArrayList<D>.removeFirstOrNull(): D? {
    // removeAt(0) shifts every remaining element down by one.
    return if (size > 0)  removeAt(0) else null
}
