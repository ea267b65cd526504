/*
 * Turns audio classification messages from PSH physical sensor 7 into JSON for the looper's
 * callback. onStarting creates a DataNode whose callback, when the node is added, starts it,
 * applies an option as a property and reports onStarted. When the node is removed, the callback
 * stops it and reports onStopped. On each poll it reads one packed int, lpe_msg, through mapFromFd
 * and splits it into a class name and a dB level. The result is wrapped in AudioData and
 * serialized with gson, and errors use the same shape with value left unset.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

//!
//!  AudioClassificationDataLooper
//!
/*!
    @brief  Retrieves PSH phy sensor audio classification.

    @see DataLooper
    @see DataNode
 */
public class AudioClassificationDataLooper extends DataLooper {

    static final int PSH_SENSOR = 7;
    static final String PSH_DATA_NAME = "lpe_phy_data";

    /**
     * Indexed by the low 16 bits of lpe_msg; the last entry, "unknown", is used when that half is
     * negative as a short.
     */
    static String[] AUDIO = {"Crowd", "Music", "Mechanical", "Motion", "Male", "Female", "Silence", "unknown"};

    private DataNode mNode;

    /**
     * On success value holds one {audio, db} object and error is "none"; on error value stays null
     * and error carries the message.
     */
    public static class AudioData {
        public static class AudioDataValue {
            public AudioDataValue(String s, int d) {
                audio = s;
                db = d;
            }
            public String audio;
            public int db;
        }

        public AudioDataValue value;
        public String error;

        public AudioData(){
            error = "none";
        }
    }

    @Override
    protected void onStarting(DataPoller poller, String option) throws Exception {
        mNode = createNode("ac", PSH_SENSOR, new DataNode.Callback() {

            @Override
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                // Reads the option from the mNode field rather than from the node argument, after
                // the node has been started.
                node.setProperty(mNode.option());
                callback().onStarted(self());
            }

            @Override
            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                callback().onStopped(self());
            }

            @Override
            public void onNodePolled(DataNode node) throws Exception {
                try {
                    Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }
                    Map map = node.mapFromFd(fd, PSH_DATA_NAME);
                    if (map == null) {
                        throw new Exception("map from fd failed");
                    }
                    // lpe_msg must be stored as an Integer; a different boxed type makes this cast
                    // throw, and the catch below wraps it.
                    Integer lpe_msg = (Integer)map.get("lpe_msg");
                    if (lpe_msg == null) {
                        throw new Exception("lpe_msg is null from map");
                    }

                    // Low 16 bits: audio class, high 16 bits: dB level
                    int lm = (int) lpe_msg;
                    // Example: lpe_msg 0x00280001 gives audio 1 ("Music") and db 40 (0x28);
                    // casting each half to short turns values of 0x8000 and above negative.
                    short audio = (short) (lm & 0xFFFF);
                    short db = (short) ((lm >> 16) & 0xFFFF);
                    String s;
                    AudioData mAudioData = new AudioData();
                    // A class half such as 0xFFFF, which is -1 as a short, maps to "unknown";
                    // non-negative values index AUDIO directly.
                    s = (audio >= 0) ? AUDIO[audio] : AUDIO[7];
                    mAudioData.value = new AudioData.AudioDataValue(s, db);


                    String stateValue = gson().toJson(mAudioData);
                    callback().onData(self(), stateValue);

                } catch (Exception exp) {
                    // Every failure on the poll path leaves as a new Exception with the original
                    // as its cause.
                    throw new Exception(exp);
                }
            }

            @Override
            public void onError(DataNode node, String err) {
                try {
                    AudioData mAudioData = new AudioData();
                    mAudioData.error = "Error in Reading Thread of Audio: " + err;
                    String stateValue = gson().toJson(mAudioData);
                    callback().onError(self(), stateValue);
                } catch (Exception exp) {
                    // A failure while reporting the error is only printed, so onError never
                    // throws.
                    exp.printStackTrace();
                }
            }
        });


        if (mNode == null) {
            throw new Exception("Failed to create DataNode");
        }

        mNode.configFromOption(option);
        // The node is configured from option before the poller receives it.
        poller.addNode(mNode);

    }

    @Override
    protected void onStopping(DataPoller poller, String option) throws Exception {
        // Removes the node stored by the latest onStarting.
        poller.removeNode(mNode);
    }
}
