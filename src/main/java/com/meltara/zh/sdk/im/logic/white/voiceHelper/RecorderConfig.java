/*
 * Carries the encoding and file-output settings one recording session hands to its encoder.
 */
package com.meltara.zh.sdk.im.logic.white.voiceHelper;

public class RecorderConfig
{
    int amrMode;
    int pitchSemiTones;
    float tempoChange;
    
    boolean enableOutputToFile;
    String filePath ;
}
