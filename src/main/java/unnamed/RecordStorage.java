/*
 * Saves and restores the editable properties of a script object in a pair of record stores, one
 * for names and one for values, matched by record id. A name record is the prefix, the key and a
 * single type character; the matching value record holds the encoded value. openWithPrefix must
 * succeed first, since the other methods use both stores and the prefix it sets. saveAll adds
 * records, loadAll sets one property for each record under the prefix, and clearAll deletes those
 * records from both stores.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
    /**
     * Value bytes stored for marker 3; loadAll does not read them.
     */
    private static final byte[] nullBytes = "NULL".getBytes();

    private String prefix;
    private RecordStore nameStore;
    private RecordStore valueStore;


    public final boolean openWithPrefix(String prefixName) {
        // prefixName must be non-empty, because its last character is read. A trailing '/' is
        // added when missing, so "game" and "game/" give the same prefix.
        if (prefixName != null) {
            try {
                if (nameStore == null) {
                    nameStore = RecordStore.openRecordStore("QuadarixNames", true);
                }
                if (valueStore == null) {
                    valueStore = RecordStore.openRecordStore("QuadarixValues", true);
                }

                StringBuffer path = new StringBuffer(prefixName);
                if (prefixName.charAt(prefixName.length() - 1) != '/') {
                    path.append('/');
                }

                prefix = path.toString();
                return true;
            } catch (RecordStoreException e) {
                return false;
            } catch (IllegalArgumentException e) {
                // After the check, control falls through to return false.
                Assert.check(false, new StringBuffer()
                        .append(getClass().getName())
                        .append(".open() - IllegalArgumentException!")
                        .toString());
            }
        }
        return false;
    }

    public final boolean clearAll() {
        try {
            // Each matching name id is deleted from both stores, which relies on the two stores
            // assigning the same ids.
            RecordEnumeration enumeration = nameStore.enumerateRecords(new PrefixFilter(this, prefix), null, false);
            while (enumeration.hasNextElement()) {
                int id = enumeration.nextRecordId();
                nameStore.deleteRecord(id);
                valueStore.deleteRecord(id);
            }
            return true;
        } catch (RecordStoreException ex) {
            return false;
        }
    }

    public final boolean loadAll(ScriptObject target) {
        try {
            RecordEnumeration enumeration = nameStore.enumerateRecords(new PrefixFilter(this, prefix), null, false);

            while (enumeration.hasNextElement()) {
                int id = enumeration.nextRecordId();
                byte[] nameData = nameStore.getRecord(id);

                byte[] valueData = valueStore.getRecord(id);

                // A record stored with no bytes can come back as null, so it is replaced by an
                // empty array.
                if (valueData == null) {
                    valueData = new byte[0];
                }

                // The last byte is the type marker. The name is the bytes before it with the
                // prefix path removed; e.g. "game/score" followed by marker 1 gives the name
                // "score" and an Integer read from 4 value bytes. An unknown marker leaves the
                // value null.
                byte marker = nameData[nameData.length - 1];

                String name = new String(nameData, 0, nameData.length - 1);
                name = name.substring(name.lastIndexOf('/') + 1);

                Object value = null;

                if (marker == 2) {
                    try {
                        value = new String(valueData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        value = new String(valueData);
                    }
                } else if (marker == 1) {
                    value = new Integer(ByteUtils.readInt(valueData, 0));
                } else if (marker == 0) {
                    value = valueData;
                } else if (marker == 3) {
                    value = ScriptRuntime.NULL;
                }

                target.setValue(name, value, 1);
            }

            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    public final boolean saveAll(ScriptObject source) {
        // Only editable properties are written, and the first failure stops the loop with records
        // already added left in place. Records from earlier saves are not removed here.
        Cache properties = source.properties;
        if (properties != null) {
            LinkedQueue queue;
            for (queue = properties.entryQueue(); !queue.isEmpty(); ) {
                Node node = queue.poll();
                TypedValue typed = (TypedValue) node.value;
                Object value = typed.evaluate(null);
                if (typed.isEditable() && !storeValue((String) node.key, value)) {
                    return false;
                }
            }
        }

        return true;
    }

    /** Adds the name and value records of one value (a name or value it cannot keep is skipped); false if adding failed. */
    private boolean storeValue(String key, Object value) {
        boolean stored = true;
        // 47 is '/'. Keys that contain either slash are skipped and count as stored, because
        // loadAll keeps only the text after the last '/'.
        if (key.indexOf(47) == -1 && key.indexOf("\\") == -1) {
            byte[] bytes;
            int type;
            // Classes are compared exactly. A value of any other type except ScriptRuntime.NULL is
            // skipped and counts as stored.
            if (value.getClass() == String.class) {
                try {
                    bytes = ((String) value).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    bytes = ((String) value).getBytes();
                }

                type = 2;
            } else if (value.getClass() == Integer.class) {
                bytes = new byte[4];
                ByteUtils.writeInt(((Integer) value).intValue(), bytes, 0);
                type = 1;
            } else if (value.getClass() == byte[].class) {
                bytes = (byte[]) value;
                type = 0;
            } else {
                if (value != ScriptRuntime.NULL) {
                    return true;
                }

                bytes = nullBytes;
                type = 3;
            }

            // The type code is appended as one character, and the name is encoded with the default
            // charset, the same one loadAll decodes with.
            byte[] nameData = (prefix + key + (char) type).getBytes();

            int id = 0;
            try {
                id = nameStore.addRecord(nameData, 0, nameData.length);
                valueStore.addRecord(bytes, 0, bytes.length);
            } catch (RecordStoreException e) {
                stored = false;
                // id stays 0 when the name could not be added, so there is nothing to undo.
                if (id > 0) {
                    // a name and its value share one record id: drop the name and let the values pass that id too
                    try {
                        nameStore.deleteRecord(id);
                        valueStore.deleteRecord(valueStore.addRecord(null, 0, 0));
                    } catch (RecordStoreException ex) {
                    }
                }
            }
        }

        return stored;
    }

}
