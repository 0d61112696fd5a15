package unnamed;

import evmero.amazfitmaster.MainService;

/**
 * Step of MainService.onCreate after the settings are loaded and the receivers registered: starts
 * the service's helpers (band and scale links, queues, media control) through initUtils, which
 * DataSettingsActivity also calls again after a database import.
 */
public class ServiceInit {

    public static void init() {
        MainService.initUtils();
    }
}
