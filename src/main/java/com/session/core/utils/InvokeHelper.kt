/*
 * Runs small text scripts that hook into the app at named reasons, with a tiny interpreter built
 * on Java reflection. Assigning `scripts` filters the loaded items for this app, version and
 * device and indexes them. `Run` then picks the items bound to a reason and matching the object,
 * and feeds each script string to `invokeScript`. `invokeScript` compiles each line once through
 * `tokenize` and `Parser` into `Statement` and `Node` trees, and evaluates them against a shared
 * variable map. Member access, calls and object creation go through `createField`, `findMethod`,
 * `fits` and `convertArgs`, whose lookups are cached in maps guarded by `synchronized`.
 * `validateBlock` serves the script editor with completions and compile checks.
 */
package com.session.core.utils

import com.session.core.api.requestProfile
import com.session.core.extensions.log
import com.session.core.runUrl
import com.session.core.sendEvent
import com.garraria.AppHolder
import com.garraria.AppInfo
import com.garraria.DeviceIdentifier
import com.garraria.EventHooks
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.ShortcutBaseT
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.HashMap

/**
 * Reflection helpers, and the runner of the scripts that hook into the app by reason (see
 * [DataInvokeScript]). A script is a block of lines; each line is one statement:
 * `name = expr`, `obj.field = expr`, `expr`, `if expr` (the rest of the block runs only when true),
 * `return expr` (sets "return" and ends the block), `break` (ends the block and the scripts after
 * it). Expressions: literals, variables of the shared map, class names (`com.pkg.Class.member`),
 * `new com.pkg.Class(args)`, fields, getters, methods, `a[i]`, `! - * / % + - < > <= >= == != && ||`
 * and the functions of [scriptsList].
 */
object InvokeHelper {

    @JvmField val ReasonInit = EventHooks.ReasonInit
    @JvmField val AfterSetData = EventHooks.AfterSetData
    @JvmField val BeforeSetData = EventHooks.BeforeSetData
    @JvmField val OnCreate = EventHooks.OnCreate
    @JvmField val OnStart = EventHooks.OnStart
    @JvmField val OnConfigApply = EventHooks.OnConfigApply
    @JvmField val OnNavigate = EventHooks.OnNavigate
    @JvmField val OnNavigateFirst = EventHooks.OnNavigateFirst
    @JvmField val OnShowDialog = EventHooks.OnShowDialog
    @JvmField val OnEvent = EventHooks.OnEvent
    @JvmField val MyFunctions = EventHooks.MyFunctions
    @JvmField val RequestPrice = EventHooks.RequestPrice
    @JvmField val ConnectionError = EventHooks.ConnectionError
    @JvmField val BeforeOnSetValue = EventHooks.BeforeOnSetValue
    @JvmField val AfterOnSetValue = EventHooks.AfterOnSetValue
    @JvmField val ApplicationCrash = EventHooks.ApplicationCrash
    @JvmField val OnRunInAppUrl = EventHooks.OnRunInAppUrl
    @JvmField val OnSendRequest = EventHooks.OnSendRequest
    @JvmField val OnResponce = EventHooks.OnResponce
    @JvmField val OnScreenLayout = EventHooks.OnScreenLayout
    @JvmField val OnShellSetContent = EventHooks.OnShellSetContent
    /**
     * The only reason defined here as a literal rather than taken from EventHooks.
     */
    @JvmField val OnPagesSet = "OnPagesSet"

    /**
     * The reasons a script can be bound to; null clears the choice in the editor.
     */
    val ReasonsList: List<Any?> = listOf(
        null, ReasonInit, BeforeSetData, AfterSetData, OnCreate, OnStart, OnConfigApply, OnNavigate,
        OnNavigateFirst, OnShowDialog, OnEvent, MyFunctions, RequestPrice, ConnectionError,
        BeforeOnSetValue, AfterOnSetValue, ApplicationCrash, OnRunInAppUrl, OnSendRequest, OnResponce,
        OnScreenLayout, OnShellSetContent, OnPagesSet
    )

    /**
     * One line per entry of [ReasonsList]: what "this", "message" and "data" hold, and what
     * "return" does.
     */
    val ReasonsListDesc: List<String> = listOf(
        "",
        "list item view created: this = item view",
        "before an item is set: this = item view, data = item",
        "after an item is set: this = item view, data = item",
        "activity created: this = activity",
        "activity started: this = activity",
        "config applied",
        "screen opened: this = screen",
        "first screen of a shell: this = screen",
        "dialog shown: this = dialog",
        "event: this = sender, data = params",
        "function for call(name) and listeners: arg0, arg1... ; return = result",
        "prices loaded: this = prices",
        "connection error: this = error",
        "before a screen's value is set: this = screen, data = value",
        "after a screen's value is set: this = screen, data = value",
        "crash: this = error; return = text added to the report",
        "in-app url: this = url; return true = handled",
        "request sent: this = segment, data = item",
        "response: this = response, message = segment, data = item",
        "screen laid out: this = screen",
        "shell content set: this = content",
        "pages set: this = screen, data = pages"
    )

    /**
     * The keys are the only names the parser accepts as bare function calls, and they feed
     * `validateBlock` completions. A new builtin therefore needs both an entry here and a branch
     * in `callBuiltin`. Without the entry, compiling fails with "no function"; without the branch,
     * running throws.
     */
    private val builtinsDesc = linkedMapOf(
        "log" to "log(value)\nwrites the value to the app log",
        "toast" to "toast(text)\nshows a short message",
        "url" to "url(\"/path\")\nopens an in-app url",
        "event" to "event(\"EventName\", params)\nsends an app event",
        "cls" to "cls(\"com.pkg.Class\")\nthe class of that name",
        "list" to "list(a, b, ...)\na new list",
        "map" to "map()\na new map",
        "call" to "call(\"function\", args...)\nruns a function script, gives its return",
        "runnable" to "runnable(\"function\")\na Runnable",
        "onClick" to "onClick(\"function\")\na View.OnClickListener",
        "onItemClick" to "onItemClick(\"function\")\na list item click listener: view, index, item",
        "onAdapterSet" to "onAdapterSet(\"function\")\na list adapter listener: list",
        "textWatcher" to "textWatcher(\"function\")\na TextWatcher: beforetext, text, aftertext",
        "callbackResult" to "callbackResult(\"function\")\na result callback: result",
        "requestCallback" to "requestCallback(\"function\")\na request callback: isOk, response, data",
        "operation" to "operation(\"function\")\nan operation run with arg0, arg1...; return = result"
    )

    /**
     * The functions offered in the script editor, then the loaded function scripts.
     */
    val scriptsList: List<String>
        get() = builtinsDesc.values + (scripts?.myFunctions ?: emptyList()).map { "call(\"$it\")\nfunction script" }

    /**
     * Text for the editor only; the tokenizer and parser do not read it.
     */
    val operatorsList: List<String> = listOf(
        "name = value\nstores a variable",
        "obj.field = value\nsets a field or property",
        "if condition\nthe rest of the block runs only when true",
        "return value\nsets the result and ends the block",
        "break\nends the block and the scripts after it",
        "new com.pkg.Class(args)\ncreates an object",
        "==\nequal", "!=\nnot equal", "&&\nand", "||\nor", "!\nnot",
        "<\nless", ">\ngreater", "<=\nless or equal", ">=\ngreater or equal",
        "+\nadd or join text", "-\nsubtract", "*\nmultiply", "/\ndivide", "%\nremainder",
        "a[i]\nitem of a list, map or array",
        "// text\ncomment"
    )

    /**
     * The scripts in force. Setting it keeps the ones for this application, version and device,
     * indexed by reason.
     */
    var scripts: DataInvokeScripts? = null
        set(value) {
            // Derives three views and stores them on the assigned object itself. Only items with
            // enabled == true are kept, so a null flag counts as disabled. The app, version and
            // device checks run once here, not on each `Run`.
            value?.let { s ->
                s.itemsArray = s.items.filter { it.enabled == true && isForThisApp(it) }.toTypedArray()
                // Lets `Run` return at once for a reason no kept item is bound to.
                s.reasonsSet = s.itemsArray!!.mapNotNull { it.reason }.toHashSet()
                // Function names in item order; items without a name are dropped. These names feed
                // `scriptsList` and the completions of `validateBlock`.
                s.myFunctions = ArrayList(s.itemsArray!!.filter { it.reason == MyFunctions }.mapNotNull { it.name })
            }
            // Assigned after the derived arrays exist. Assigning null turns every script off,
            // because `Run` then returns null.
            field = value
        }

    /**
     * Each filter that is null or blank lets the item through. Example: versions "12, 15" with
     * version code 15 splits into "12" and " 15"; the trimmed " 15" matches, so the item is kept.
     */
    private fun isForThisApp(item: DataInvokeScript): Boolean {
        val code = AppInfo.getAppVersionCode()
        if (item.application != null && item.application != AppHolder.get().packageName) return false
        if (item.version != null && item.version != code) return false
        if (!item.versions.isNullOrBlank() && item.versions!!.split(',').none { it.trim() == code.toString() }) return false
        if (!item.devices.isNullOrEmpty() && !item.devices!!.contains(DeviceIdentifier.ID())) return false
        return true
    }

    /**
     * Checked on every `Run`, unlike `isForThisApp`. A non-empty member_ids list needs the cached
     * profile's member id. A blank class_name matches any object; otherwise it must equal the
     * object itself (when that is a string) or the message. Failing both, it must equal the full
     * or simple name of a class in the object's superclass chain, or the full name of an interface
     * declared directly on one of them. Example: "Button" matches a subclass of
     * android.widget.Button through the superclass walk.
     */
    private fun isFor(item: DataInvokeScript, obj: Any, message: String?): Boolean {
        if (!item.member_ids.isNullOrEmpty() && !item.member_ids!!.contains(requestProfile.cacheData?.member_id)) return false
        val name = item.class_name
        if (name.isNullOrBlank() || obj == name || message == name) return true
        var cls: Class<*>? = obj.javaClass
        while (cls != null) {
            if (cls.name == name || cls.simpleName == name || cls.interfaces.any { it.name == name }) return true
            cls = cls.superclass
        }
        return false
    }

    /**
     * Runs the scripts bound to the reason and to this object's class. Each gets its own map:
     * this, reason, message, data, debug. Gives the last "return" set, or null.
     */
    fun Run(obj: Any, reason: String?, message: String? = null, data: Any? = null): Any? {
        // With no scripts loaded, or none bound to this reason, nothing runs and the result is
        // null.
        val s = scripts ?: return null
        if (reason == null || s.reasonsSet?.contains(reason) != true) return null
        var result: Any? = null
        // Items run in the order they had in the assigned list.
        for (item in s.itemsArray ?: return null) {
            if (item.reason != reason || !isFor(item, obj, message)) continue
            // Each item gets a fresh map, so variables do not carry from one item to the next. All
            // script strings of one item share the same map.
            val vars = hashMapOf<String, Any?>("this" to obj, "reason" to reason, "message" to message, "data" to data, "debug" to (item.debug == true))
            try {
                // An item with no scripts is skipped; `break` in a script ends only this item's
                // list.
                for (script in item.scripts ?: continue) {
                    if (!invokeScript(script, vars))
                        break
                }
            } catch (ex: Exception) {
                // Any exception ends this item only; later items still run. A "return" set before
                // the failure is still picked up below.
                Logger.send("ErrorScripts", ex, "${item.name} $reason\n$vars")
                if (item.debug == true)
                    ShortcutBaseT.show("script error\n${ex.message}\n${item.name}")
            }
            // A non-null "return" replaces the earlier result, so the last one wins; a null return
            // leaves the previous result in place.
            vars["return"]?.let { result = it }
        }
        return result
    }

    /**
     * After erasure this overload has the same JVM signature as the one above, so it needs its own
     * JVM name.
     */
    @JvmName("RunT")
    fun <T> Run(obj: Any, reason: String?, message: String?, data: T?): Any? = Run(obj, reason, message, data as Any?)

    /**
     * Class.forName throws for an unknown name, unlike `findClass`, which caches a null.
     */
    fun createClass(name: String): Class<*> = Class.forName(name)

    /**
     * The cast is unchecked; the loaded class is never verified to be T.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("createClassT")
    fun <T> createClass(name: String): Class<T> = Class.forName(name) as Class<T>

    /**
     * Keyed by class name and field name. Misses are cached as null too, so a missing field is
     * searched for only once.
     */
    private val fields = HashMap<String, Field?>()

    /**
     * The field of that name declared in the class or a superclass, made accessible; null if none.
     */
    fun createField(cls: Class<*>, name: String): Field? {
        // A key looks like "com.pkg.View#mTag".
        val key = cls.name + "#" + name
        // Only the map access is locked. Two threads may both search for the same key and both
        // store it.
        synchronized(fields) {
            if (fields.containsKey(key)) return fields[key]
        }
        var c: Class<*>? = cls
        var found: Field? = null
        while (c != null && found == null) {
            // getDeclaredField finds any field of exactly that class, private ones included, hence
            // the walk up. The most derived match wins, so a subclass field hides a super field of
            // the same name.
            found = try { c.getDeclaredField(name) } catch (e: NoSuchFieldException) { null }
            c = c.superclass
        }
        // Lets private and protected fields be read and written by `getMember` and `setMember`.
        found?.isAccessible = true
        synchronized(fields) { fields[key] = found }
        return found
    }

    /**
     * Calls the method of that name whose parameters take the arguments; obj null for a static one.
     */
    fun invokeMethod(cls: Class<*>, obj: Any?, name: String, vararg args: Any?): Any? {
        // The message gives the argument count, for example "com.pkg.A.go(2)".
        val method = findMethod(cls, name, args) ?: throw NoSuchMethodException("${cls.name}.$name(${args.size})")
        // Arguments are matched loosely by `fits`, then narrowed to the chosen parameter types.
        return method.invoke(obj, *convertArgs(method.parameterTypes, args))
    }

    private fun findMethod(cls: Class<*>, name: String, args: Array<out Any?>): Method? {
        // Public methods, inherited ones included, are tried first. getMethods returns them in no
        // particular order, so when two overloads of the same arity both fit, which one is called
        // is not defined.
        cls.methods.firstOrNull { it.name == name && fits(it.parameterTypes, args) }?.let { return it }
        var c: Class<*>? = cls
        while (c != null) {
            c.declaredMethods.firstOrNull { it.name == name && fits(it.parameterTypes, args) }?.let {
                // Non-public methods found by the declared-methods walk are made callable.
                it.isAccessible = true
                return it
            }
            c = c.superclass
        }
        return null
    }

    /**
     * Maps each primitive type to its wrapper, so isInstance can test a boxed argument against a
     * primitive parameter.
     */
    private val boxes = mapOf<Class<*>, Class<*>>(
        Integer.TYPE to Integer::class.java, java.lang.Long.TYPE to java.lang.Long::class.java,
        java.lang.Double.TYPE to java.lang.Double::class.java, java.lang.Float.TYPE to java.lang.Float::class.java,
        java.lang.Boolean.TYPE to java.lang.Boolean::class.java, java.lang.Short.TYPE to java.lang.Short::class.java,
        java.lang.Byte.TYPE to java.lang.Byte::class.java, Character.TYPE to Character::class.java
    )

    /**
     * The argument count must match exactly; there is no varargs or default-argument support.
     */
    private fun fits(types: Array<Class<*>>, args: Array<out Any?>): Boolean {
        if (types.size != args.size) return false
        return types.indices.all { i ->
            val t = types[i]
            val a = args[i]
            when {
                // Null fits only reference parameters.
                a == null -> !t.isPrimitive
                (boxes[t] ?: t).isInstance(a) -> true
                // Any Number fits an int, long, float or double parameter, boxed or not. Example:
                // the literal 5 (an Int) fits a long parameter, and 2.5 fits an int one. A short
                // or byte parameter takes only a value already of that type.
                a is Number -> (boxes[t] ?: t).let { it == java.lang.Long::class.java || it == java.lang.Double::class.java || it == java.lang.Float::class.java || it == Integer::class.java }
                else -> false
            }
        }
    }

    /**
     * Example: 5 bound to a long parameter becomes 5L, and 2.5 bound to an int becomes 2. A number
     * bound to any other type, such as Object, passes unchanged.
     */
    private fun convertArgs(types: Array<Class<*>>, args: Array<out Any?>): Array<Any?> =
        Array(args.size) { i ->
            val a = args[i]
            if (a is Number) when (boxes[types[i]] ?: types[i]) {
                java.lang.Long::class.java -> a.toLong()
                java.lang.Double::class.java -> a.toDouble()
                java.lang.Float::class.java -> a.toFloat()
                Integer::class.java -> a.toInt()
                else -> a
            } else a
        }

    // scripts
    //------------------------------------------------------------------------------------------------------------------------------------

    private class ScriptError(message: String, val line: Int = 0) : Exception(message)

    /**
     * Wraps a name that resolved to a class, so a following member or call looks for statics.
     */
    private class ClassRef(val cls: Class<*>)
    /**
     * Holds a dotted prefix that is not a class yet. "com" then "com.pkg" stay paths until
     * "com.pkg.Cls" loads and becomes a `ClassRef`.
     */
    private class PackagePath(val path: String)

    /**
     * Trees are built once per script text and evaluated against the map on each run.
     */
    private abstract class Node {
        abstract fun eval(vars: HashMap<String, Any?>): Any?
    }

    /**
     * Also the token type `tokenize` emits for literals, so the parser passes that token straight
     * through.
     */
    private class Const(val value: Any?) : Node() {
        override fun eval(vars: HashMap<String, Any?>) = value
    }

    private class Var(val name: String) : Node() {
        override fun eval(vars: HashMap<String, Any?>): Any? {
            // A key present in the map wins even when its value is null, so a variable named like
            // a class hides the class.
            if (vars.containsKey(name)) return vars[name]
            // Tries the full name, then java.lang (so "Math" is java.lang.Math). Failing both, the
            // name becomes the start of a package path.
            return findClass(name)?.let { ClassRef(it) } ?: findClass("java.lang.$name")?.let { ClassRef(it) } ?: PackagePath(name)
        }
    }

    private class Member(val target: Node, val name: String) : Node() {
        override fun eval(vars: HashMap<String, Any?>): Any? = getMember(target.eval(vars), name)
    }

    /**
     * Lists and text need a numeric index, maps take any key, and other arrays go through
     * reflection. Example: "abc"[1] gives the Char 'b'.
     */
    private class Index(val target: Node, val index: Node) : Node() {
        override fun eval(vars: HashMap<String, Any?>): Any? {
            val t = real(target.eval(vars))
            val i = index.eval(vars)
            return when (t) {
                is List<*> -> t[(i as Number).toInt()]
                is Map<*, *> -> t[i]
                is CharSequence -> t[(i as Number).toInt()]
                // Any other type, or a non-numeric index for a list, fails here or with a cast
                // error.
                null -> throw ScriptError("null[$i]")
                else -> if (t.javaClass.isArray) java.lang.reflect.Array.get(t, (i as Number).toInt()) else throw ScriptError("no index in ${t.javaClass.name}")
            }
        }
    }

    private class Call(val target: Node?, val name: String, val args: List<Node>) : Node() {
        override fun eval(vars: HashMap<String, Any?>): Any? {
            // Arguments are unwrapped, so a class name passed as an argument arrives as its Class
            // object.
            val a = args.map { real(it.eval(vars)) }.toTypedArray()
            // The parser creates a call without a target only for the builtins.
            if (target == null) return callBuiltin(name, a, vars)
            return when (val t = target.eval(vars)) {
                is ClassRef -> callStatic(t.cls, name, a)
                is PackagePath -> throw ScriptError("unknown class ${t.path}")
                // A method is called on the runtime class of the value, so only its public or
                // declared methods are seen.
                null -> throw ScriptError("null.$name()")
                else -> invokeMethod(t.javaClass, t, name, *a)
            }
        }
    }

    /**
     * The class name must be full; unlike `Var`, there is no java.lang fallback here.
     */
    private class New(val className: String, val args: List<Node>) : Node() {
        override fun eval(vars: HashMap<String, Any?>): Any? {
            val cls = findClass(className) ?: throw ScriptError("unknown class $className")
            val a = args.map { real(it.eval(vars)) }.toTypedArray()
            // Declared constructors include private ones, and the first whose parameters fit is
            // used.
            val c = cls.declaredConstructors.firstOrNull { fits(it.parameterTypes, a) } ?: throw ScriptError("no constructor $className(${a.size})")
            c.isAccessible = true
            return c.newInstance(*convertArgs(c.parameterTypes, a))
        }
    }

    private class Unary(val op: String, val node: Node) : Node() {
        override fun eval(vars: HashMap<String, Any?>): Any? {
            val v = real(node.eval(vars))
            // Minus is computed as 0 - v, so -5 stays an Int and -2.5 a Double; minus on text or
            // null throws.
            return if (op == "!") !truth(v) else arithmetic("-", 0, v)
        }
    }

    /**
     * && and || short-circuit, and they yield a Boolean rather than an operand.
     */
    private class Binary(val op: String, val left: Node, val right: Node) : Node() {
        override fun eval(vars: HashMap<String, Any?>): Any? {
            val l = real(left.eval(vars))
            when (op) {
                "&&" -> return truth(l) && truth(real(right.eval(vars)))
                "||" -> return truth(l) || truth(real(right.eval(vars)))
            }
            // For every other operator both sides are evaluated, left first.
            val r = real(right.eval(vars))
            return when (op) {
                "==" -> same(l, r)
                "!=" -> !same(l, r)
                "<", ">", "<=", ">=" -> {
                    val c = compare(l, r)
                    // `compare` gives the sign, so a > b is compare(a, b) > 0.
                    when (op) { "<" -> c < 0; ">" -> c > 0; "<=" -> c <= 0; else -> c >= 0 }
                }
                else -> arithmetic(op, l, r)
            }
        }
    }

    /**
     * kind is one of break, return, if, set or expr. target is used only by set, and line is the
     * editor line for error messages.
     */
    private class Statement(val kind: String, val target: Node?, val value: Node?, val line: Int)

    /**
     * Keyed by the whole script text, so the same text used in several items compiles once.
     */
    private val compiled = HashMap<String, List<Statement>>()

    /**
     * Failures are cached as null, so a class that fails to load is not retried.
     */
    private val classes = HashMap<String, Class<*>?>()

    private fun findClass(name: String): Class<*>? = synchronized(classes) {
        classes.getOrPut(name) { try { Class.forName(name) } catch (e: Throwable) { null } }
    }

    /** A name that is neither a variable nor a class cannot be used as a value. */
    private fun real(v: Any?): Any? = when (v) {
        is PackagePath -> throw ScriptError("unknown name ${v.path}")
        is ClassRef -> v.cls
        else -> v
    }

    /**
     * null, false, any zero and empty text are false. Every other object is true, an empty list
     * included.
     */
    private fun truth(v: Any?): Boolean = when (v) {
        null -> false
        is Boolean -> v
        is Number -> v.toDouble() != 0.0
        is CharSequence -> v.isNotEmpty()
        else -> true
    }

    /**
     * Numbers compare by value, so 1 == 1.0 is true. Any two texts with the same characters are
     * equal, such as a StringBuilder "ab" and the String "ab".
     */
    private fun same(l: Any?, r: Any?): Boolean =
        if (l is Number && r is Number) l.toDouble() == r.toDouble() else l == r || (l is CharSequence && r is CharSequence && l.toString() == r.toString())

    /**
     * Numbers compare as doubles. Other pairs use the left side's compareTo, which may throw a
     * cast error when the types differ.
     */
    @Suppress("UNCHECKED_CAST")
    private fun compare(l: Any?, r: Any?): Int = when {
        l is Number && r is Number -> l.toDouble().compareTo(r.toDouble())
        l is Comparable<*> && r != null -> (l as Comparable<Any>).compareTo(r)
        else -> throw ScriptError("cannot compare $l and $r")
    }

    private fun arithmetic(op: String, l: Any?, r: Any?): Any? {
        // Any text on either side makes + a join: 1 + "a" gives "1a", and null + "a" gives
        // "nulla".
        if (op == "+" && (l is CharSequence || r is CharSequence)) return l.toString() + r.toString()
        if (l !is Number || r !is Number) throw ScriptError("$l $op $r")
        // A Double or Float side gives a Double result, a Long side gives a Long, and anything
        // else is done as Int. So 7 / 2 is 3, 7 / 2.0 is 3.5, and an Int division by zero throws
        // ArithmeticException.
        return when {
            l is Double || r is Double || l is Float || r is Float -> {
                val a = l.toDouble(); val b = r.toDouble()
                when (op) { "+" -> a + b; "-" -> a - b; "*" -> a * b; "/" -> a / b; else -> a % b }
            }
            l is Long || r is Long -> {
                val a = l.toLong(); val b = r.toLong()
                when (op) { "+" -> a + b; "-" -> a - b; "*" -> a * b; "/" -> a / b; else -> a % b }
            }
            else -> {
                val a = l.toInt(); val b = r.toInt()
                when (op) { "+" -> a + b; "-" -> a - b; "*" -> a * b; "/" -> a / b; else -> a % b }
            }
        }
    }

    /**
     * Only public methods with no parameters named getX or isX, whose static flag matches the
     * request.
     */
    private fun getter(cls: Class<*>, name: String, static: Boolean): Method? {
        val cap = name.replaceFirstChar { it.uppercaseChar() }
        return cls.methods.firstOrNull { m ->
            m.parameterTypes.isEmpty() && (m.name == "get$cap" || m.name == "is$cap") && Modifier.isStatic(m.modifiers) == static
        }
    }

    /**
     * For a class, the order is: nested class, static field, static getter, then the Kotlin object
     * or companion instance. For an instance, a getter is tried before a field of the same name.
     */
    private fun getMember(target: Any?, name: String): Any? {
        when (target) {
            is PackagePath -> {
                val path = target.path + "." + name
                // Example: the path "android.os" with "Build" loads android.os.Build as a class.
                return findClass(path)?.let { ClassRef(it) } ?: PackagePath(path)
            }
            is ClassRef -> {
                val cls = target.cls
                // Lets a script write Cls.class to get the Class itself.
                if (name == "class") return cls
                // Nested classes use the binary name, so Build.VERSION loads
                // "android.os.Build$VERSION".
                findClass(cls.name + "$" + name)?.let { return ClassRef(it) }
                // Only static fields count here; an instance field of the same name is skipped.
                createField(cls, name)?.takeIf { Modifier.isStatic(it.modifiers) }?.let { return it.get(null) }
                getter(cls, name, true)?.let { return it.invoke(null) }
                // a Kotlin object or companion holds the member
                val holder = createField(cls, "INSTANCE")?.get(null) ?: createField(cls, "Companion")?.get(null)
                    ?: throw ScriptError("no ${cls.name}.$name")
                // The instance branch then tries its getters and fields.
                return getMember(holder, name)
            }
            null -> throw ScriptError("null.$name")
            else -> {
                getter(target.javaClass, name, false)?.let { return it.invoke(target) }
                createField(target.javaClass, name)?.let { return it.get(target) }
                throw ScriptError("no ${target.javaClass.name}.$name")
            }
        }
    }

    private fun setMember(target: Any?, name: String, value: Any?) {
        // A class target sets a static member, with null as the receiver.
        val obj = if (target is ClassRef) null else target ?: throw ScriptError("null.$name =")
        val cls = if (target is ClassRef) target.cls else target!!.javaClass
        val cap = name.replaceFirstChar { it.uppercaseChar() }
        // A public one-argument setter whose parameter fits the value is preferred over writing
        // the field.
        val setter = cls.methods.firstOrNull { it.name == "set$cap" && fits(it.parameterTypes, arrayOf(value)) }
        if (setter != null) {
            setter.invoke(obj, *convertArgs(setter.parameterTypes, arrayOf(value)))
            return
        }
        val field = createField(cls, name) ?: throw ScriptError("no ${cls.name}.$name")
        // The field is written directly, even a private one, with the number narrowed to its type.
        field.set(obj, convertArgs(arrayOf(field.type), arrayOf(value))[0])
    }

    private fun callStatic(cls: Class<*>, name: String, args: Array<Any?>): Any? {
        // A matching method that is not static is ignored on this path.
        findMethod(cls, name, args)?.takeIf { Modifier.isStatic(it.modifiers) }?.let {
            return it.invoke(null, *convertArgs(it.parameterTypes, args))
        }
        // Falls back to a Kotlin object or companion instance, whose methods are then called like
        // those of any object.
        val holder = createField(cls, "INSTANCE")?.get(null) ?: createField(cls, "Companion")?.get(null)
            ?: throw ScriptError("no ${cls.name}.$name(${args.size})")
        return invokeMethod(holder.javaClass, holder, name, *args)
    }

    /** The scripts of the function of that name, a list given as is, or the text as one script. */
    @Suppress("UNCHECKED_CAST")
    private fun functionScripts(fn: Any?): List<String> = when (fn) {
        is List<*> -> fn as List<String>
        is String -> scripts?.itemsArray?.firstOrNull { it.reason == MyFunctions && it.name == fn }?.scripts ?: listOf(fn)
        else -> throw ScriptError("no function $fn")
    }

    /**
     * Each listener builtin gets the current map. "call" passes the remaining arguments, e.g.
     * call("f", 1, 2) runs f with 1 and 2.
     */
    private fun callBuiltin(name: String, a: Array<Any?>, vars: HashMap<String, Any?>): Any? = when (name) {
        "log" -> { a.joinToString(" ").log("Scripts"); null }
        "toast" -> { ShortcutBaseT.show(a.joinToString(" ")); null }
        "url" -> { a[0].toString().runUrl(); null }
        "event" -> { sendEvent(EventsUtils.Id(a[0].toString()), a.getOrNull(1)); null }
        "cls" -> Class.forName(a[0].toString())
        "list" -> arrayListOf(*a)
        "map" -> HashMap<Any?, Any?>()
        "call" -> InvokedOperation(functionScripts(a[0]), vars).run(*a.copyOfRange(1, a.size))
        "runnable" -> InvokedRunnable(functionScripts(a[0]), vars)
        "onClick" -> InvokedOnClickListener(functionScripts(a[0]), vars)
        "onItemClick" -> InvokedOnItemClick(functionScripts(a[0]), vars)
        "onAdapterSet" -> InvokedOnAdapterSet(functionScripts(a[0]), vars)
        "textWatcher" -> InvokedTextWatcher(functionScripts(a[0]), vars)
        "callbackResult" -> InvokedCallbackResult(functionScripts(a[0]), vars)
        "requestCallback" -> InvokedRequestCallback(functionScripts(a[0]), vars)
        "operation" -> InvokedOperation(functionScripts(a[0]), vars)
        else -> throw ScriptError("no function $name")
    }

    /**
     * Runs one script with the shared map. False when it ends with `break`, so the scripts after
     * it in the same list are skipped. Errors are thrown to the caller.
     */
    fun invokeScript(script: String, vars: HashMap<String, Any?>): Boolean {
        // Compiled outside the lock, so two threads may compile the same text, and the last stored
        // copy stays.
        val statements = synchronized(compiled) { compiled[script] } ?: compile(script).also { synchronized(compiled) { compiled[script] = it } }
        // A false "if" ends only this script; `Run` still goes on to the next script of the item.
        for (s in statements) {
            try {
                when (s.kind) {
                    "break" -> return false
                    "return" -> { vars["return"] = real(s.value?.eval(vars)); return true }
                    "if" -> if (!truth(real(s.value!!.eval(vars)))) return true
                    "set" -> when (val t = s.target) {
                        is Var -> vars[t.name] = real(s.value!!.eval(vars))
                        is Member -> setMember(t.target.eval(vars).let { if (it is PackagePath) real(it) else it }, t.name, real(s.value!!.eval(vars)))
                        is Index -> {
                            // The container, the index and the value are evaluated in that order.
                            // A container that is neither a list, a map nor an array makes
                            // Array.set throw.
                            val c = real(t.target.eval(vars))
                            val i = real(t.index.eval(vars))
                            val v = real(s.value!!.eval(vars))
                            @Suppress("UNCHECKED_CAST")
                            when (c) {
                                is MutableList<*> -> (c as MutableList<Any?>)[(i as Number).toInt()] = v
                                is MutableMap<*, *> -> (c as MutableMap<Any?, Any?>)[i] = v
                                else -> java.lang.reflect.Array.set(c, (i as Number).toInt(), v)
                            }
                        }
                    }
                    else -> real(s.value!!.eval(vars))
                }
            } catch (e: ScriptError) {
                // Adds the editor line to runtime script errors. Reflection and cast errors pass
                // through without a line number.
                throw ScriptError("line ${s.line}: ${e.message}", s.line)
            }
        }
        return true
    }

    /**
     * For the script editor: null for an empty text, "ok  ..." when the block compiles, else the
     * error. When the last line ends in the start of a function name, the first line is that line
     * completed.
     */
    fun validateBlock(text: String): String? {
        // Blank text is neither valid nor invalid, so the editor shows nothing.
        if (text.isBlank()) return null
        val last = text.substringAfterLast('\n')
        // Completion looks only at the word ending the last line, and an exact name is left alone.
        // Example: last line "x = to" gives "x = toast\nto...\ntoast", with candidates in the
        // order builtins, functions, then keywords.
        Regex("[A-Za-z_][A-Za-z0-9_]*$").find(last)?.value?.let { part ->
            val names = (builtinsDesc.keys + (scripts?.myFunctions ?: emptyList()) + listOf("return", "break", "if", "new"))
                .filter { it.startsWith(part) && it != part }
            if (names.isNotEmpty())
                return "${last.dropLast(part.length)}${names[0]}\n$part...\n${names.joinToString(", ")}"
        }
        return try {
            // This checks the text only; the result is not put into `compiled`.
            val statements = compile(text)
            "ok  ${statements.size} statement(s)"
        } catch (e: ScriptError) {
            e.message
        }
    }

    // parser
    //------------------------------------------------------------------------------------------------------------------------------------

    private fun compile(script: String): List<Statement> {
        // Each line is parsed on its own. Blank and comment lines are skipped but still counted,
        // so numbers match editor lines.
        val result = ArrayList<Statement>()
        script.split('\n').forEachIndexed { i, raw ->
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("//")) return@forEachIndexed
            try {
                // A line holds exactly one statement; extra tokens are an error raised by
                // `statement`.
                result += Parser(tokenize(line), i + 1).statement()
            } catch (e: ScriptError) {
                throw ScriptError("line ${i + 1}: ${e.message}", i + 1)
            }
        }
        return result
    }

    /** Tokens: a String for names and operators, [Const] for literals. */
    private fun tokenize(line: String): List<Any> {
        val tokens = ArrayList<Any>()
        var i = 0
        while (i < line.length) {
            val c = line[i]
            when {
                c.isWhitespace() -> i++
                c == '"' || c == '\'' -> {
                    val sb = StringBuilder()
                    i++
                    while (i < line.length && line[i] != c) {
                        if (line[i] == '\\' && i + 1 < line.length) {
                            i++
                            sb.append(when (line[i]) { 'n' -> '\n'; 't' -> '\t'; else -> line[i] })
                        } else sb.append(line[i])
                        i++
                    }
                    if (i >= line.length) throw ScriptError("unclosed text")
                    i++
                    tokens += Const(sb.toString())
                }
                // Digits start a number. A dot counts only when a digit follows, so "1.5" is a
                // Double, while "3L" gives a Long and "2f" a Float. An integer too large for Int
                // becomes a Long, and one too large for Long throws NumberFormatException.
                c.isDigit() -> {
                    val start = i
                    while (i < line.length && (line[i].isDigit() || line[i] == '.' && i + 1 < line.length && line[i + 1].isDigit())) i++
                    val s = line.substring(start, i)
                    val suffix = line.getOrNull(i)
                    tokens += Const(when {
                        suffix == 'L' -> { i++; s.toLong() }
                        suffix == 'f' -> { i++; s.toFloat() }
                        s.contains('.') -> s.toDouble()
                        else -> s.toIntOrNull() ?: s.toLong()
                    })
                }
                // Words may contain $, so a binary nested name such as Outer$Inner stays one
                // token.
                c.isLetter() || c == '_' || c == '$' -> {
                    val start = i
                    while (i < line.length && (line[i].isLetterOrDigit() || line[i] == '_' || line[i] == '$')) i++
                    tokens += when (val word = line.substring(start, i)) {
                        "true" -> Const(true)
                        "false" -> Const(false)
                        "null" -> Const(null)
                        else -> word
                    }
                }
                else -> {
                    // Two-character operators are matched first, so "<=" is not read as "<"
                    // followed by "=".
                    val two = line.substring(i, minOf(i + 2, line.length))
                    if (two in listOf("==", "!=", "<=", ">=", "&&", "||")) {
                        tokens += two; i += 2
                    } else if (c in "+-*/%<>!=().,[]") {
                        tokens += c.toString(); i++
                    } else throw ScriptError("unexpected '$c'")
                }
            }
        }
        return tokens
    }

    /**
     * One parser per line; tokens are Strings for names and operators, and Const for literals.
     */
    private class Parser(val tokens: List<Any>, val line: Int) {
        var pos = 0

        fun peek(): Any? = tokens.getOrNull(pos)
        fun next(): Any? = tokens.getOrNull(pos++)
        fun accept(s: String): Boolean = (peek() == s).also { if (it) pos++ }
        fun expect(s: String) {
            if (!accept(s)) throw ScriptError("'$s' expected")
        }

        /**
         * The next token must be a word; an operator or literal fails, as in "a.(".
         */
        fun name(): String = (next() as? String)?.takeIf { it[0].isLetter() || it[0] == '_' || it[0] == '$' }
            ?: throw ScriptError("name expected")

        /**
         * Keywords are recognized only as the first token; elsewhere they parse as plain names.
         */
        fun statement(): Statement {
            val s = when {
                accept("break") -> Statement("break", null, null, line)
                // A bare "return" stores null as the result and still ends the block.
                accept("return") -> Statement("return", null, if (peek() == null) null else expr(), line)
                accept("if") -> Statement("if", null, expr(), line)
                else -> {
                    val e = expr()
                    // A single "=" can appear only here, after a whole expression; the target must
                    // be a name, member or index.
                    if (accept("=")) {
                        if (e !is Var && e !is Member && e !is Index) throw ScriptError("cannot assign")
                        Statement("set", e, expr(), line)
                    } else Statement("expr", null, e, line)
                }
            }
            // Anything left over is an error. Example: "a b" reports unexpected 'b'.
            if (peek() != null) throw ScriptError("unexpected '${peek().let { if (it is Const) it.value else it }}'")
            return s
        }

        fun expr(): Node = binary(0)

        /**
         * Ordered from loosest to tightest binding: || binds loosest, and * / % bind tightest.
         */
        private val levels = listOf(listOf("||"), listOf("&&"), listOf("==", "!="), listOf("<", ">", "<=", ">="), listOf("+", "-"), listOf("*", "/", "%"))

        fun binary(level: Int): Node {
            if (level == levels.size) return unary()
            // Operators on one level fold to the left, so 8 - 3 - 2 is (8 - 3) - 2 = 3.
            var left = binary(level + 1)
            while (true) {
                val op = peek() as? String ?: break
                if (op !in levels[level]) break
                pos++
                left = Binary(op, left, binary(level + 1))
            }
            return left
        }

        /**
         * Prefix operators nest, and postfix access binds tighter, so -a.b is -(a.b).
         */
        fun unary(): Node = when {
            accept("!") -> Unary("!", unary())
            accept("-") -> Unary("-", unary())
            else -> postfix(primary())
        }

        /**
         * "()" gives no arguments; a trailing comma fails with "value expected".
         */
        fun args(): List<Node> {
            val list = ArrayList<Node>()
            if (accept(")")) return list
            do list += expr() while (accept(","))
            expect(")")
            return list
        }

        fun primary(): Node {
            val t = next() ?: throw ScriptError("value expected")
            return when {
                t is Const -> t
                t == "(" -> expr().also { expect(")") }
                // The class name is read as dot-joined words up to "(".
                t == "new" -> {
                    val sb = StringBuilder(name())
                    while (accept(".")) sb.append('.').append(name())
                    expect("(")
                    New(sb.toString(), args())
                }
                t is String && (t[0].isLetter() || t[0] == '_' || t[0] == '$') -> {
                    // A bare name followed by "(" must be a builtin, so foo(1) fails with "no
                    // function foo"; methods need a target, as in obj.foo(1).
                    if (accept("(")) {
                        if (t !in builtinsDesc.keys) throw ScriptError("no function $t")
                        Call(null, t, args())
                    } else Var(t)
                }
                else -> throw ScriptError("unexpected '$t'")
            }
        }

        /**
         * Applies .name, .name(args) and [expr] in a loop, so a.b(1)[0].c builds from the left.
         */
        fun postfix(start: Node): Node {
            var node = start
            while (true) {
                node = when {
                    accept(".") -> {
                        val n = name()
                        if (accept("(")) Call(node, n, args()) else Member(node, n)
                    }
                    accept("[") -> Index(node, expr()).also { expect("]") }
                    else -> return node
                }
            }
        }
    }
}
