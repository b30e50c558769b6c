// Stand-in for the unserved Firebase Realtime Database library (com.google.firebase.database),
// written from the app's calls. One in-memory tree per process, shared by every reference:
// values are stored as nested sorted maps of String/Long/Double/Boolean leaves, objects are
// mapped to maps through their getters (bean names: getUser_id -> "user_id", isViewed -> "viewed",
// is_online -> "_online") and back through setters or fields; @Exclude is honoured.
// Listeners get the current data on registration and again after every change under their
// location, on the Android main thread. onDisconnect() writes are applied by goOffline().
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Random
import java.util.TreeMap

/** Keeps a field (or the getter of a Kotlin property) out of what is written to the database. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude

object ServerValue {
    /** Placeholder replaced by System.currentTimeMillis() when the write is applied. */
    @JvmField
    val TIMESTAMP: Map<String, String> = java.util.Collections.singletonMap(".sv", "timestamp")
}

class DatabaseError internal constructor(private val message: String) {
    override fun toString() = "DatabaseError: $message"
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    /**
     * Never called by this stub, since no read here can fail; Firebase calls it when the server
     * refuses a listener's location, for instance under its security rules.
     */
    fun onCancelled(error: DatabaseError)
}

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildRemoved(snapshot: DataSnapshot)
    /**
     * Never called by this stub, because dispatch reports only added, changed and removed
     * children; Firebase calls it when a change moves a child to another position in an ordered
     * query.
     */
    fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?)
    fun onCancelled(error: DatabaseError)
}

class FirebaseDatabase private constructor() {
    fun getReference(path: String): DatabaseReference = DatabaseReference(Store.split(path))

    /** Drops the (simulated) connection: the writes registered with onDisconnect() are applied now. */
    fun goOffline() {
        val writes = synchronized(Store.lock) { Store.onDisconnect.toList().also { Store.onDisconnect.clear() } }
        for ((path, value) in writes) Store.write(path, value)
    }

    companion object {
        private val instance = FirebaseDatabase()
        /**
         * getInstance here needs no initialised FirebaseApp, unlike Firebase, whose getInstance
         * throws when the default app has not been initialised.
         */
        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

open class Query internal constructor(
    internal val path: List<String>,
    private val orderChild: String? = null, // null: by key
    private val start: String? = null,
    private val end: String? = null,
    private val last: Int? = null,
    private val ordered: Boolean = false
) {
    fun orderByKey(): Query = Query(path, null, start, end, last, true)
    fun orderByChild(path: String): Query = Query(this.path, path, start, end, last, true)
    fun startAt(value: String?): Query = Query(path, orderChild, value, end, last, true)
    fun endAt(value: String?): Query = Query(path, orderChild, start, value, last, true)
    fun limitToLast(limit: Int): Query = Query(path, orderChild, start, end, limit, true)

    /** The whole tree is in memory, so every location is always in sync. */
    fun keepSynced(keepSynced: Boolean) {}

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        Store.register(Store.Reg(this, listener, null))
        return listener
    }

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        Store.register(Store.Reg(this, null, listener))
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val snap = synchronized(Store.lock) { DataSnapshot(path.lastOrNull(), view()) }
        Store.post { listener.onDataChange(snap) }
    }

    fun removeEventListener(listener: ValueEventListener) { Store.unregister(listener) }
    fun removeEventListener(listener: ChildEventListener) { Store.unregister(listener) }

    /** The data this query sees: the node at its path, its children sorted and filtered if asked. */
    internal fun view(): Any? {
        val node = Store.get(path)
        if (!ordered || node !is Map<*, *>) return node
        val key = { e: Map.Entry<String, Any?> -> if (orderChild == null) e.key else Store.get(Store.split(orderChild), e.value) }
        val cmp = { a: Any?, b: Any? ->
            if (orderChild == null) Store.KEYS.compare(a as String, b as String) else Store.compareValues(a, b)
        }
        @Suppress("UNCHECKED_CAST")
        var entries = (node as Map<String, Any?>).entries.sortedWith { a, b ->
            cmp(key(a), key(b)).takeIf { it != 0 } ?: Store.KEYS.compare(a.key, b.key)
        }.filter { e -> (start == null || cmp(key(e), start) >= 0) && (end == null || cmp(key(e), end) <= 0) }
        if (last != null) entries = entries.takeLast(last)
        return if (entries.isEmpty()) null else entries.associateTo(LinkedHashMap()) { it.key to it.value }
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path) {
    fun child(pathString: String): DatabaseReference = DatabaseReference(path + Store.split(pathString))

    /** A child with a new unique, time-ordered key. */
    fun push(): DatabaseReference = child(Store.pushKey())

    /**
     * setValue and removeValue return no Task in this stub, unlike Firebase, where both return a
     * Task<Void> that completes when the server has the write.
     */
    fun setValue(value: Any?) = Store.write(path, Store.encode(value))
    fun removeValue() = Store.write(path, null)
    fun onDisconnect(): OnDisconnect = OnDisconnect(path)

    /** Runs the handler on the current value and commits its result if the value did not change meanwhile. */
    fun runTransaction(handler: Transaction.Handler) {
        var committed = false
        var error: DatabaseError? = DatabaseError("transaction did not settle after 25 attempts")
        var data: Any? = null
        for (attempt in 1..25) {
            val before = synchronized(Store.lock) { Store.get(path) }
            val tx = Store.Tx(path)
            synchronized(Store.lock) { Store.transactions.add(tx) }
            val result = try { handler.doTransaction(MutableData(before)) } finally { synchronized(Store.lock) { Store.transactions.remove(tx) } }
            // a write at this location made by the handler itself overrides the transaction, as a set() does
            if (tx.overridden) { error = DatabaseError("overriddenBySet"); data = synchronized(Store.lock) { Store.get(path) }; break }
            if (!result.success) { error = null; data = before; break }
            val done = synchronized(Store.lock) {
                if (Store.get(path) != before) false
                else { Store.write(path, result.data); data = Store.get(path); true }
            }
            if (done) { committed = true; error = null; break }
        }
        val snap = DataSnapshot(path.lastOrNull(), data)
        Store.post { handler.onComplete(error, committed, snap) }
    }
}

class OnDisconnect internal constructor(private val path: List<String>) {
    /** Remembers the value (as it is now) to write when the connection is dropped. */
    fun setValue(value: Any?) {
        val encoded = Store.encode(value)
        synchronized(Store.lock) { Store.onDisconnect.add(path to encoded) }
    }
}

class DataSnapshot internal constructor(private val name: String?, private val data: Any?) {
    /** Last segment of the location, null at the root. */
    val key: String?
        @JvmName("key") get() = name
    fun getKey(): String? = name

    /** Plain value: Map, List, String, Long, Double, Boolean or null. */
    val value: Any? get() = Store.plain(data)

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? = Store.decode(data, valueType) as T?

    val children: Iterable<DataSnapshot>
        get() = (data as? Map<*, *>)?.map { DataSnapshot(it.key as String, it.value) } ?: emptyList()

    val childrenCount: Long get() = (data as? Map<*, *>)?.size?.toLong() ?: 0L

    override fun toString() = "DataSnapshot { key = $name, value = ${Store.plain(data)} }"
}

class MutableData internal constructor(internal var data: Any?) {
    var value: Any?
        get() = Store.plain(data)
        set(v) { data = Store.encode(v) }

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? = Store.decode(data, valueType) as T?
}

object Transaction {
    interface Handler {
        fun doTransaction(currentData: MutableData): Result
        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }

    class Result internal constructor(internal val success: Boolean, internal val data: Any?)

    @JvmStatic
    fun success(resultData: MutableData): Result = Result(true, resultData.data)
    @JvmStatic
    fun abort(): Result = Result(false, null)
}

/** The process-wide tree, its listeners and the value mapping. Nodes are never mutated once stored. */
internal object Store {
    val lock = Any()
    private var root: Any? = null
    private val regs = ArrayList<Reg>()
    val onDisconnect = ArrayList<Pair<List<String>, Any?>>()
    private val main by lazy { Handler(Looper.getMainLooper()) }

    class Reg(val query: Query, val value: ValueEventListener?, val child: ChildEventListener?) {
        var seen: Any? = null
        @Volatile var active = true
    }

    fun post(block: () -> Unit) { main.post(block) }
    fun split(path: String) = path.split('/').filter { it.isNotEmpty() }

    fun get(path: List<String>, from: Any? = root): Any? =
        path.fold(from) { node, k -> (node as? Map<*, *>)?.get(k) ?: return null }

    /** A transaction whose handler is running on [thread]; writes by that thread at or around [path] override it. */
    class Tx(val path: List<String>) {
        val thread: Thread = Thread.currentThread()
        var overridden = false
    }
    val transactions = ArrayList<Tx>()

    fun write(path: List<String>, value: Any?) = synchronized(lock) {
        for (t in transactions) if (t.thread === Thread.currentThread() &&
            (if (path.size <= t.path.size) t.path.subList(0, path.size) == path else path.subList(0, t.path.size) == t.path)) t.overridden = true
        root = put(root, path, 0, resolve(value, System.currentTimeMillis()))
        for (r in regs.toList()) {
            val now = r.query.view()
            if (now != r.seen) { val old = r.seen; r.seen = now; dispatch(r, old, now) }
        }
    }

    private fun put(node: Any?, path: List<String>, i: Int, v: Any?): Any? {
        if (i == path.size) return v
        val m = TreeMap<String, Any?>(KEYS)
        @Suppress("UNCHECKED_CAST")
        (node as? Map<String, Any?>)?.let { m.putAll(it) }
        val c = put(m[path[i]], path, i + 1, v)
        if (c == null) m.remove(path[i]) else m[path[i]] = c
        return if (m.isEmpty()) null else m
    }

    private fun resolve(v: Any?, now: Long): Any? = when {
        v !is Map<*, *> -> v
        v.size == 1 && v[".sv"] == "timestamp" -> now
        else -> node(v.entries.associate { it.key as String to resolve(it.value, now) })
    }

    fun register(r: Reg) = synchronized(lock) {
        r.seen = r.query.view()
        regs.add(r)
        dispatch(r, null, r.seen)
    }

    fun unregister(listener: Any) {
        synchronized(lock) { regs.removeAll { (it.value === listener || it.child === listener).also { hit -> if (hit) it.active = false } } }
    }

    private fun dispatch(r: Reg, old: Any?, now: Any?) {
        val key = r.query.path.lastOrNull()
        r.value?.let { l -> post { if (r.active) l.onDataChange(DataSnapshot(key, now)) }; return }
        val l = r.child ?: return
        @Suppress("UNCHECKED_CAST")
        val before = (old as? Map<String, Any?>) ?: emptyMap()
        @Suppress("UNCHECKED_CAST")
        val after = (now as? Map<String, Any?>) ?: emptyMap()
        for ((k, v) in before) if (k !in after) post { if (r.active) l.onChildRemoved(DataSnapshot(k, v)) }
        var prev: String? = null
        for ((k, v) in after) {
            val p = prev
            val snap = DataSnapshot(k, v)
            if (k !in before) post { if (r.active) l.onChildAdded(snap, p) }
            else if (before[k] != v) post { if (r.active) l.onChildChanged(snap, p) }
            prev = k
        }
    }

    // ---- keys ----
    private fun intKey(s: String) = s.toIntOrNull()?.takeIf { it.toString() == s }

    /** Integer keys first, in numeric order, then the other keys as strings. */
    val KEYS = Comparator<String> { a, b ->
        val x = intKey(a); val y = intKey(b)
        when {
            x != null && y != null -> x.compareTo(y)
            x != null -> -1
            y != null -> 1
            else -> a.compareTo(b)
        }
    }

    /** Order of child values: null, false, true, numbers, strings, objects. */
    fun compareValues(a: Any?, b: Any?): Int {
        fun rank(v: Any?) = when (v) { null -> 0; false -> 1; true -> 2; is Number -> 3; is String -> 4; else -> 5 }
        val ra = rank(a); val rb = rank(b)
        return when {
            ra != rb -> ra.compareTo(rb)
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is String && b is String -> a.compareTo(b)
            else -> 0
        }
    }

    private const val PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
    private var lastPush = 0L
    private val lastRandom = IntArray(12)
    private val random = Random()

    /** 8 characters of time then 12 random ones, bumped when two keys share a millisecond. */
    fun pushKey(): String = synchronized(lock) {
        val now = maxOf(System.currentTimeMillis(), lastPush)
        if (now == lastPush) {
            var i = 11
            while (i >= 0 && lastRandom[i] == 63) { lastRandom[i] = 0; i-- }
            if (i >= 0) lastRandom[i]++
        } else for (i in 0..11) lastRandom[i] = random.nextInt(64)
        lastPush = now
        val sb = StringBuilder()
        for (i in 7 downTo 0) sb.append(PUSH_CHARS[((now shr (6 * i)) and 63).toInt()])
        for (r in lastRandom) sb.append(PUSH_CHARS[r])
        sb.toString()
    }

    // ---- objects to tree ----
    private fun node(m: Map<String, Any?>): Any? {
        val t = TreeMap<String, Any?>(KEYS)
        for ((k, v) in m) if (v != null) t[k] = v
        return if (t.isEmpty()) null else t
    }

    fun encode(o: Any?): Any? = when (o) {
        null -> null
        is String, is Boolean -> o
        is Char -> o.toString()
        is Int, is Long, is Short, is Byte -> (o as Number).toLong()
        is Number -> o.toDouble()
        is Enum<*> -> o.name
        is Map<*, *> -> node(o.entries.associate { it.key.toString() to encode(it.value) })
        is Iterable<*> -> node(o.withIndex().associate { it.index.toString() to encode(it.value) })
        is Array<*> -> encode(o.asList())
        else -> node(encodeBean(o))
    }

    private fun encodeBean(o: Any): Map<String, Any?> {
        val m = HashMap<String, Any?>()
        for (g in o.javaClass.methods) {
            if (Modifier.isStatic(g.modifiers) || g.parameterTypes.isNotEmpty() || g.declaringClass == Any::class.java) continue
            val isBool = g.returnType == java.lang.Boolean.TYPE || g.returnType == java.lang.Boolean::class.java
            val raw = when {
                g.name.startsWith("get") && g.name.length > 3 -> g.name.substring(3)
                g.name.startsWith("is") && g.name.length > 2 && isBool -> g.name.substring(2)
                else -> continue
            }
            val name = raw[0].lowercaseChar() + raw.substring(1)
            if (g.isAnnotationPresent(Exclude::class.java) || field(o.javaClass, name, g.name)?.isAnnotationPresent(Exclude::class.java) == true) continue
            m[name] = encode(g.invoke(o))
        }
        return m
    }

    private fun field(c: Class<*>, vararg names: String): Field? {
        var k: Class<*>? = c
        while (k != null && k != Any::class.java) {
            k.declaredFields.firstOrNull { !Modifier.isStatic(it.modifiers) && it.name in names }?.let { return it }
            k = k.superclass
        }
        return null
    }

    // ---- tree to objects ----
    /** Maps keyed 0..n-1 come back as lists, other maps as HashMaps. */
    fun plain(v: Any?): Any? {
        if (v !is Map<*, *>) return v
        // Only maps whose keys run exactly 0..n-1 become lists here. Firebase also returns a list,
        // with nulls in the gaps, when every key is an integer and more than half of the slots up
        // to the largest key are filled. For example, keys 0, 1 and 3 give a list in Firebase but
        // a map in this stub.
        if (v.keys.withIndex().all { (i, k) -> k == i.toString() }) return v.values.map { plain(it) }
        return v.entries.associateTo(HashMap()) { it.key as String to plain(it.value) }
    }

    private fun fail(v: Any?, t: Type): Nothing = throw IllegalArgumentException("Can't convert $v to $t")

    fun decode(v: Any?, type: Type): Any? {
        if (v == null) return null
        val cls = when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as Class<*>
            else -> Any::class.java
        }
        val arg = { i: Int -> (type as? ParameterizedType)?.actualTypeArguments?.get(i) ?: Any::class.java }
        val n = v as? Number
        return when (cls.kotlin.javaObjectType) {
            Any::class.java -> plain(v)
            String::class.java -> if (v is Map<*, *>) fail(v, type) else v.toString()
            java.lang.Boolean::class.java -> v as? Boolean ?: fail(v, type)
            java.lang.Long::class.java -> n?.toLong() ?: fail(v, type)
            java.lang.Integer::class.java -> n?.toInt() ?: fail(v, type)
            java.lang.Double::class.java -> n?.toDouble() ?: fail(v, type)
            java.lang.Float::class.java -> n?.toFloat() ?: fail(v, type)
            java.lang.Short::class.java -> n?.toShort() ?: fail(v, type)
            java.lang.Byte::class.java -> n?.toByte() ?: fail(v, type)
            else -> when {
                v !is Map<*, *> -> if (cls.isEnum) cls.enumConstants.first { (it as Enum<*>).name == v } else fail(v, type)
                Map::class.java.isAssignableFrom(cls) -> v.entries.associateTo(HashMap()) { it.key to decode(it.value, arg(1)) }
                Collection::class.java.isAssignableFrom(cls) -> v.values.mapTo(ArrayList()) { decode(it, arg(0)) }
                else -> decodeBean(v, cls)
            }
        }
    }

    private fun decodeBean(v: Map<*, *>, cls: Class<*>): Any {
        val obj = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for ((k, value) in v) {
            val name = k as String
            val cap = name[0].uppercaseChar() + name.substring(1)
            val setter = cls.methods.firstOrNull { it.name == "set$cap" && it.parameterTypes.size == 1 }
            if (setter != null && !setter.isAnnotationPresent(Exclude::class.java)) {
                setter.invoke(obj, decode(value, setter.genericParameterTypes[0]))
                continue
            }
            val f = field(cls, name, "is$cap") ?: continue
            if (f.isAnnotationPresent(Exclude::class.java)) continue
            f.isAccessible = true
            f.set(obj, decode(value, f.genericType))
        }
        return obj
    }
}
