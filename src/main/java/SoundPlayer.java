/*
 * Plays MIDI tracks loaded from resources named after their track number and vibrates the display,
 * with on/off switches for both kept in the record store GameEffect, record 1 for sound and record
 * 2 for vibration. All state is static, so the constructor must run first: it sizes the player
 * array, keeps the Display, loads settings and stores the instance used as the Runnable. playTrack
 * stops the playing track, records the new track and loop flag, then starts a thread whose run
 * method loads, prefetches, rewinds and starts the player. Every method that touches players holds
 * the class lock.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer implements Runnable {
	
 
    private static boolean soundEnabled = true;
    
   
    private static boolean vibrationEnabled = true;
    
   
    private static Player[] players;
    
  
    private static int currentTrack;
    
    
    private static boolean loopEnabled;

  
    private static SoundPlayer instance;
    

    private static Display display;

    
    protected SoundPlayer(short amountOfPlayers, Display d) {
        display = d;
        
     
        players = new Player[amountOfPlayers];
        
       
        loadSettings();
        
       
        instance = this;
    }

    
    private static synchronized void loadPlayer(int trackIndex) {
        try {          
            // Track 3 loads /3.mid; any failure is swallowed, and run checks for a null player
            // afterwards.
            players[trackIndex] = Manager.createPlayer(RecordStoreUtil.openResourceStream(new StringBuffer("/").append(trackIndex).append(".mid").toString()), "audio/midi");
            players[trackIndex].realize();
        } catch(Exception e) { }
    }
    public static synchronized void playTrack(int trackIndex, boolean shouldLoop) {
        if(soundEnabled) {
           
            try {
                stopAll();
                
               
                // stopAll runs before currentTrack changes, so the track stopped is the one that
                // was playing.
                loopEnabled = shouldLoop;
                currentTrack = trackIndex;
                
                
                new Thread(instance).start();
            } catch(Exception e) { }
        }
    }

    
    // Holds the class lock, as playTrack and stopAll do, so neither runs while a track starts.
    public final void run() {
        synchronized (SoundPlayer.class) {
            try {
                // A player closed earlier is rebuilt rather than reused.
                if(players[currentTrack] == null || players[currentTrack].getState() == Player.CLOSED) {
               
                    loadPlayer(currentTrack);
                }
            
                if(players[currentTrack] != null) {
                    if(!(players[currentTrack].getState() == Player.CLOSED || players[currentTrack].getState() == Player.PREFETCHED)) {
                        try {
                            players[currentTrack].prefetch();
                        } catch(Exception e) {
                      
                        }
                    }
                
             
                    if(loopEnabled) {
                        // A count of -1 loops without end; setMediaTime(0) below restarts the
                        // track from its beginning on each play.
                        players[currentTrack].setLoopCount(-1);
                    } else {
                        players[currentTrack].setLoopCount(1);
                    }
                
                    try {
                        players[currentTrack].setMediaTime(0L);
                    } catch(Exception e) { }
                
                    try {
                        players[currentTrack].start();
                    } catch(Exception e) { }
                }

            } catch(Exception e) { }
        }
    }

   
    /**
     * Acts only on the current track, so stopAll stops just that player; deallocate frees its
     * prefetched resources, and the next run prefetches again.
     */
    private static synchronized void stopPlayer(int trackIndex) {
        try {
            if(currentTrack == trackIndex && players[trackIndex] != null) {
                players[trackIndex].stop();
                players[trackIndex].deallocate();
            }
        } catch(Exception e) { }
    }

   
    public static synchronized void stopAll() {
       
        for(int i = 0; i < players.length; i++) {
           
            if(players[i] != null) {
                stopPlayer(i);
            }
        }
    }
    
 
    public static synchronized void vibrate() {
        if(vibrationEnabled) {
            try {
              
                // Vibrates for 500 milliseconds.
                display.vibrate(500);
            } catch(Exception e) { }
        }
    }
    
  
    /**
     * On first run the store is created with two records set to 1, giving IDs 1 and 2, so both
     * effects start on. Later a non-zero first byte means enabled, and a failed read returns { -1
     * }, which also counts as on.
     */
    private static void loadSettings() {
        if(RecordStoreUtil.storeExists("GameEffect")) {
            byte[] soundSetting = RecordStoreUtil.readRecord("GameEffect", 1);
            byte[] vibrationSetting = RecordStoreUtil.readRecord("GameEffect", 2);
            
            setSoundEnabled(soundSetting[0] != 0);
            setVibrationEnabled(vibrationSetting[0] != 0);
        } else {
            RecordStoreUtil.createStore("GameEffect");
            RecordStoreUtil.addRecord2("GameEffect", new byte[] { 1 });
            RecordStoreUtil.addRecord2("GameEffect", new byte[] { 1 });
        }
    }
    
    
    public static boolean isSoundEnabled() {
        return soundEnabled;
    }
    
 
    public static synchronized void setSoundEnabled(boolean enabled) {
        // The setting is written before the flag changes, and turning sound off also stops the
        // current track.
        RecordStoreUtil.setRecord2("GameEffect", 1, new byte[] { (byte) (enabled ? 1 : 0) });
        soundEnabled = enabled;
        
      
        if(!soundEnabled) {
            stopPlayer(currentTrack);
        }
    }
    
    
    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }
    
   
    public static synchronized void setVibrationEnabled(boolean enabled) {
        RecordStoreUtil.setRecord2("GameEffect", 2, new byte[] { (byte) (enabled ? 1 : 0) });
        vibrationEnabled = enabled;
    }
    
  
}
