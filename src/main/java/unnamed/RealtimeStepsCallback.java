/*
 * Handles a realtime-steps byte value: parses it through AmazfitUtil, pushes the count to
 * HomeFragment and GoogleFitSync, and notifies the device manager only when the realtimeSteps
 * setting is 2 or higher.
 */
package unnamed;

import evmero.amazfitmaster.MainService;

public class RealtimeStepsCallback implements ByteArrayCallback {
	public final AmazfitUtil api;

	public RealtimeStepsCallback(AmazfitUtil paramAmazfitUtil) {
		this.api = paramAmazfitUtil;
	}

	@Override
	public void onBytes(byte[] characteristicValue) {
		// Null input is dropped silently; only a parse that returns null is logged.
		if (characteristicValue == null) return;
		RealtimeSteps steps = api.parseRealtimeSteps(characteristicValue);
		if (steps != null) {
			int vSteps = steps.getSteps();
			HomeFragment.updateSteps(vSteps);
			if(MainService.settings.realtimeSteps >= 2) {
				MainService.deviceManager.onRealtimeSteps();
			}
			GoogleFitSync.onStepsUpdated(vSteps);
		} else
			AppUtils.logError("MiBandApi.RealtimeStepsCallback.run value: null");
		return;
	}
}
