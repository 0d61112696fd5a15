/*
 * Checks that each public instance field of ServiceState survives a write and a read through
 * SettingsDatabase with its own value. Every field gets a distinct value, so two fields mapped to
 * one column, or a field left out, would fail the comparison that carries that field's name.
 */
package evmero.amazfitmaster.service;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.TestApp;
import unnamed.ServiceState;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {
    @Test
    public void everySettingIsStoredInItsOwnColumn() throws Exception {
        TestApp.startService();
        // The counter starts at 10: int fields get 10, 11 and so on, float fields get n + 0.5 (for
        // example 12.5), and other fields get "v" + n, so no two fields share a value.
        int n = 10;
        for (Field f : ServiceState.class.getFields()) {
            // Only instance fields belong to one settings object, so static fields are skipped
            // here and in the comparison below.
            if (Modifier.isStatic(f.getModifiers()))
                continue;
            if (f.getType() == int.class)
                f.setInt(MainService.settings, n++);
            else if (f.getType() == float.class)
                f.setFloat(MainService.settings, n++ + 0.5f);
            else
                f.set(MainService.settings, "v" + n++);
        }
        // Writes MainService.settings to the database, then reads a fresh ServiceState back to
        // compare against.
        SettingsDatabase.updateSettings();
        ServiceState stored = SettingsDatabase.getSettings();
        for (Field f : ServiceState.class.getFields())
            if (!Modifier.isStatic(f.getModifiers()))
                assertEquals(f.getName(), f.get(MainService.settings), f.get(stored));
    }
}
