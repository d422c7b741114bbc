// Stand-in for the Tencent AV SDK's AVAudioCtrl: the microphone of the local member (no audio device here).
package com.tencent.av.sdk;

public class AVAudioCtrl {

    AVAudioCtrl() {
    }

    /**
     * Always true here; no microphone is touched.
     */
    public boolean enableMic(boolean enable) {
        return true;
    }
}
