// Stand-in for the outside library Flic 2 (io.flic.flic2libandroid), written from the app's calls.
package io.flic.flic2libandroid;

/**
 * Progress of a scan for a new button. onComplete results: 0 success (button paired), 1 already
 * running, 2 Bluetooth off, 3 scan error, 4 no new buttons found, 5 connected to another device,
 * 6 connect timed out, 7 verify timed out, 8 system pairing dialog not accepted.
 */
public interface Flic2ScanCallback {
    void onDiscoveredAlreadyPairedButton(Flic2Button button);

    void onDiscovered(String bdAddr);

    void onConnected();

    void onAskToAcceptPairRequest();

    void onComplete(int result, int subCode, Flic2Button button);
}
