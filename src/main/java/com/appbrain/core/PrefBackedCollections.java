/*
 * Provides a Map and a List that each store protobuf messages in a single string preference. Both
 * load lazily: they split the stored string on newlines, decode each Base64 piece with the given
 * parser, and drop pieces that are blank or fail to parse. Both rewrite the whole preference after
 * a mutating call. decodeProto is the decoding step they share. Once loaded, an instance keeps its
 * content in memory, so two instances with the same preference name do not see each other's later
 * writes.
 */
package com.appbrain.core;

import android.util.Base64;

import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import com.appbrain.util.AppContext;
import com.appbrain.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;


/**
 * Collection-like objects that are backed by a preference setting.
 */
abstract class PrefBackedCollections {
    /**
     * Returns null for blank input and for any decode or parse failure, so callers skip bad lines
     * instead of failing. An empty preference splits into one blank string, which gives an empty
     * collection.
     */
    private static Object decodeProto(Parser proto, String s) {
        if (s.trim().isEmpty()) {
            return null;
        }
        try {
            // NO_WRAP matches the encoding used by both save methods, so encoded values never
            // contain newlines and a newline can safely separate entries.
            return proto.parseFrom(Base64.decode(s, Base64.NO_WRAP));
        } catch (Exception e) {
            Logger.warn("Couldn't decode proto in preflist " + e.getMessage());
            return null;
        }
    }

    /**
     * Map of String keys to MessageLite values, stored in one preference as newline-separated
     * "key base64" lines. It is read lazily on first access and rewritten in full after every
     * mutating call. The entrySet, keySet and values views are live, so changes made through them
     * are not stored until a later mutating call.
     */
    static final class PrefMap implements Map {
        private final Parser proto;
        private final String prefName;
        /**
         * Stays null until the first load, and is reused for every later call.
         */
        private Map entries;

        PrefMap(String prefName, Parser proto) {
            this.prefName = prefName;
            this.proto = proto;
        }

        private void load() {
            if (entries == null) {
                entries = new HashMap();
                for (String line : AppContext.getInstance().getPrefs().getString(prefName, "").split("\n")) {
                    // A limit of 2 splits at the first space only: the key is the text before it
                    // and the rest is the Base64 value. Lines without a space are skipped. A key
                    // must contain no space or newline to survive a save and reload.
                    String[] pieces = line.split(" ", 2);
                    if (pieces.length == 2) {
                        String key = pieces[0];
                        MessageLite value = (MessageLite) decodeProto(proto, pieces[1]);
                        // A line with an empty key or an undecodable value is dropped, and it
                        // disappears from storage at the next save.
                        if (key.length() > 0 && value != null) {
                            entries.put(pieces[0], value);
                        }
                    }
                }
            }
        }

        private void save() {
            StringBuilder sb = new StringBuilder();
            // Entries are written in HashMap iteration order, so their order is not kept across
            // saves.
            for (Map.Entry entry : ((Set<Map.Entry>) entries.entrySet())) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append((String) entry.getKey());
                sb.append(" ");
                sb.append(Base64.encodeToString(((MessageLite) entry.getValue()).toByteArray(), Base64.NO_WRAP));
            }
            AppContext.applyEditor(AppContext.getInstance().getPrefs().edit().putString(prefName, sb.toString()));
        }

        @Override
        public final void clear() {
            load();
            entries.clear();
            save();
        }

        @Override
        public final boolean containsKey(Object k) {
            load();
            return entries.containsKey(k);
        }

        @Override
        public final boolean containsValue(Object v) {
            load();
            return entries.containsValue(v);
        }

        @Override
        public final Set entrySet() {
            load();
            return entries.entrySet();
        }

        @Override
        public final Object get(Object k) {
            load();
            return entries.get(k);
        }

        @Override
        public final boolean isEmpty() {
            load();
            return entries.isEmpty();
        }

        @Override
        public final Set keySet() {
            load();
            return entries.keySet();
        }

        @Override
        public final Object put(Object k, Object v) {
            load();
            // The casts throw ClassCastException for a non-String key or non-MessageLite value
            // before anything is stored.
            Object old = entries.put((String) k, (MessageLite) v);
            save();
            return old;
        }

        @Override
        public final void putAll(Map map) {
            load();
            entries.putAll(map);
            save();
        }

        @Override
        public final Object remove(Object k) {
            load();
            // The map is saved even when the key was absent, rewriting unchanged content.
            Object removed = entries.remove(k);
            save();
            return removed;
        }

        @Override
        public final int size() {
            load();
            return entries.size();
        }

        @Override
        public final Collection values() {
            load();
            return entries.values();
        }
    }

    /**
     * List of MessageLite values, stored in one preference as newline-separated Base64 lines and
     * capped at maxSize (32) entries. It is loaded lazily once and rewritten in full after each
     * mutating call. Iterators, list iterators and subList are live views, so changes made through
     * them are not saved.
     */
    static final class PrefList implements List {
        /**
         * The cap is fixed at 32 by the constructor.
         */
        private final int maxSize;
        private final Parser proto;
        private final String prefName;
        private List items;

        PrefList(String prefName, Parser proto) {
            this.prefName = prefName;
            this.proto = proto;
            this.maxSize = 32;
        }

        private void load() {
            if (items == null) {
                items = new ArrayList();
                // Each stored line holds one message. A line that fails to decode is dropped here
                // and lost at the next save.
                for (String s : AppContext.getInstance().getPrefs().getString(prefName, "").split("\n")) {
                    Object o = decodeProto(proto, s);
                    if (o != null) {
                        items.add((MessageLite) o);
                    }
                }
                // The list is trimmed at load time as well, in case the stored content is over the
                // cap.
                trimToMax("init");
            }
        }

        /**
         * behavior only labels the warning with the operation that caused the trim.
         */
        private void trimToMax(String behavior) {
            if (items.size() > maxSize) {
                Logger.warn(
                        "Collection size was " + items.size() + ", > " + maxSize + " @"
                                + behavior);
                items.size();
                // Drops the oldest entries until the cap is met.
                while (items.size() > maxSize) {
                    // Items are removed from index 0. For example, appending to a full list of 32
                    // gives 33, and removing index 0 leaves the 32 newest.
                    items.remove(0);
                }
            }
        }

        @Override
        public final void add(int i, Object obj) {
            load();
            // Trimming removes from the front, so inserting at index 0 into a full list removes
            // the element just inserted.
            items.add(i, (MessageLite) obj);
            trimToMax("add_index");
            save();
        }

        @Override
        public final boolean addAll(int i, Collection collection) {
            load();
            // Trimming and saving happen only when the underlying list changed. An empty
            // collection returns false and writes nothing.
            if (items.addAll(i, collection)) {
                trimToMax("addAll");
                save();
                return true;
            }
            return false;
        }

        @Override
        public final ListIterator listIterator() {
            load();
            return items.listIterator();
        }

        @Override
        public final Object remove(int i) {
            load();
            // An out-of-range index throws here, before anything is saved.
            Object removed = items.remove(i);
            save();
            return removed;
        }

        @Override
        public final Object[] toArray() {
            load();
            return items.toArray();
        }

        @Override
        public final boolean add(Object obj) {
            load();
            boolean result = items.add((MessageLite) obj);
            trimToMax("add");
            save();
            return result;
        }

        @Override
        public final boolean addAll(Collection collection) {
            load();
            if (items.addAll(collection)) {
                trimToMax("addAll");
                save();
                return true;
            }
            return false;
        }

        @Override
        public final ListIterator listIterator(int i) {
            load();
            return items.listIterator(i);
        }

        @Override
        public final boolean remove(Object obj) {
            load();
            // The list is saved only when a matching element was found and removed.
            if (items.remove(obj)) {
                save();
                return true;
            }
            return false;
        }

        @Override
        public final Object[] toArray(Object[] objArr) {
            load();
            return items.toArray(objArr);
        }

        private void save() {
            StringBuilder sb = new StringBuilder();
            for (MessageLite value : (List<MessageLite>) items) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                // Each message becomes one Base64 line, which is the format load reads back.
                sb.append(Base64.encodeToString(value.toByteArray(), Base64.NO_WRAP));
            }
            AppContext.applyEditor(AppContext.getInstance().getPrefs().edit().putString(prefName, sb.toString()));
        }

        @Override
        public final void clear() {
            load();
            items.clear();
            save();
        }

        @Override
        public final boolean contains(Object obj) {
            load();
            return items.contains(obj);
        }

        @Override
        public final boolean containsAll(Collection collection) {
            load();
            return items.containsAll(collection);
        }

        @Override
        public final Object get(int i) {
            load();
            return items.get(i);
        }

        @Override
        public final int indexOf(Object obj) {
            load();
            return items.indexOf(obj);
        }

        @Override
        public final boolean isEmpty() {
            load();
            return items.isEmpty();
        }

        @Override
        public final Iterator iterator() {
            load();
            return items.iterator();
        }

        @Override
        public final int lastIndexOf(Object obj) {
            load();
            return items.lastIndexOf(obj);
        }

        @Override
        public final boolean removeAll(Collection collection) {
            load();
            if (items.removeAll(collection)) {
                save();
                return true;
            }
            return false;
        }

        @Override
        public final boolean retainAll(Collection collection) {
            load();
            if (items.retainAll(collection)) {
                save();
                return true;
            }
            return false;
        }

        @Override
        public final Object set(int i, Object obj) {
            load();
            // set keeps the size unchanged, so no trim is needed before saving.
            Object old = items.set(i, (MessageLite) obj);
            save();
            return old;
        }

        @Override
        public final int size() {
            load();
            return items.size();
        }

        @Override
        public final List subList(int i, int i2) {
            load();
            return items.subList(i, i2);
        }
    }
}
