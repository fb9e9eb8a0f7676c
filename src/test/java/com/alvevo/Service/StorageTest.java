package com.alvevo.Service;

import static com.alvevo.Service.Storage.Key.KEY_PREVIOUS_TOPIC_SELLER;
import static com.alvevo.Service.Storage.Key.KEY_PREVIOUS_TOPIC_USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private static final Storage.Key SELLER = KEY_PREVIOUS_TOPIC_SELLER, USER = KEY_PREVIOUS_TOPIC_USER;

    @Test
    public void eachTypeIsKeptUnderItsKeyWithDefaultsWhenAbsent() {
        // getInstance is shared across tests, so each test starts by clearing it.
        Storage.getInstance().clear();
        assertEquals("vendeur", Storage.getInstance().getString(SELLER, "vendeur"));
        assertEquals(3, Storage.getInstance().getInt(SELLER, 3));
        assertEquals(2.5, Storage.getInstance().getDouble(SELLER, 2.5), 0);

        Storage.getInstance().put(SELLER, "vendeur-12");
        assertEquals("vendeur-12", Storage.getInstance().getString(SELLER));
        // A key holds one value. After a String is stored, getDouble falls back to its default
        // instead of failing.
        assertEquals(0.5, Storage.getInstance().getDouble(SELLER, 0.5), 0);
        Storage.getInstance().put(SELLER, 12);
        assertEquals(12, Storage.getInstance().getInt(SELLER));
        Storage.getInstance().put(SELLER, 12L << 40);
        assertEquals(12L << 40, Storage.getInstance().getLong(SELLER));
        Storage.getInstance().put(SELLER, 1.5f);
        assertEquals(1.5f, Storage.getInstance().getFloat(SELLER), 0);
        Storage.getInstance().put(SELLER, true);
        assertTrue(Storage.getInstance().getBoolean(SELLER));
        // Doubles keep full precision: 45.764043 reads back exactly.
        Storage.getInstance().put(SELLER, 45.764043);
        assertEquals(45.764043, Storage.getInstance().getDouble(SELLER), 0);

        Storage.getInstance().put(USER, "client-7");
        Storage.getInstance().remove(SELLER);
        // After remove, getDouble without a default gives 0.
        assertEquals(0, Storage.getInstance().getDouble(SELLER), 0);
        assertEquals("client-7", Storage.getInstance().getString(USER));
        Storage.getInstance().clear();
        // After clear, getString without a default gives null.
        assertNull(Storage.getInstance().getString(USER));
    }

    @Test
    public void editedPutsAreWrittenTogetherAtCommit() {
        Storage storage = Storage.getInstance();
        storage.clear();
        // Between edit and commit, puts are held back, so reads still see the old values.
        storage.edit();
        storage.put(SELLER, "vendeur-12");
        storage.put(USER, false);
        assertNull(storage.getString(SELLER));
        assertTrue(storage.getBoolean(USER, true));

        storage.commit();
        assertEquals("vendeur-12", storage.getString(SELLER));
        assertFalse(storage.getBoolean(USER, true));
    }
}
