package com.alneto.android.webshop.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alneto.android.webshop.R;

import java.util.HashMap;

/**
 * Preloads two raw sounds into a SoundPool that plays up to 4 at once. Loading runs
 * asynchronously, so a play right after construction may be silent.
 */
public class SoundPoolPlayer {
	/** for short sounds, kept in memory and played simultaneously. */
    private SoundPool mShortPlayer= null;
    /** hash map of sounds */
    private HashMap<Integer, Integer> mSounds = new HashMap<Integer, Integer>();

    /**
     * Constructor: initializes the player and inserts the sounds. 
     * @param pContext context to load the sounds from.
     */
    public SoundPoolPlayer(Context pContext)
    {    	
        // setup Soundpool
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        
        // Key is the raw resource id, value the id the pool assigned.
        this.mSounds.put(R.raw.alneto_live, this.mShortPlayer.load(pContext, R.raw.alneto_live, 1));
        this.mSounds.put(R.raw.beep, this.mShortPlayer.load(pContext, R.raw.beep, 1));
    }
    
    /**
     * Play a given sound in the soundPool
     */
    public void playShortResource(int piResource) {
        // Only the two resources loaded in the constructor may be passed.
        int iSoundId = mSounds.get(piResource);
        
        // Priority 0, no loop, normal playback rate.
        this.mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }
    
    // Cleanup
    public void release()
    {
        this.mShortPlayer.release();
        // The instance cannot play after this.
        this.mShortPlayer = null;
    }
}
