package org.newdawn.tilt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.newdawn.util.Log;

/**
 * Game preferences stored in user home directory
 */
public class Prefs {
    /** The user data to be stored to disk */
    public HashMap data = new HashMap();
    /** The actual file to store on disk */
    private File file;
    
    /** The cache for longs */
    private HashMap longs = new HashMap(); 
    /** The cache for floats */
    private HashMap floats = new HashMap(); 
    /** The cache for ints */
    private HashMap integers = new HashMap(); 
    
    /** Generating level file handle */
    public static File levels;
    /** High score file handle */
    public static File score;
    /** Best times file handle */
    public static File time;
    /** Test level file handle */
    public static File test;
    
    /**
     * Create a new config file.
     */
    public Prefs() {
        // The directory is created before the file name is appended, so the first save has a
        // parent folder to write into.
        file = new File(System.getProperty("user.home"));
        file = new File(file, ".tiltilation");
        file.mkdirs();
        
        file = new File(file, "userdat.dat");
        // All four static handles point at the same data file as the instance.
        levels = file;
        score = file;
        time = file;
        test = file;
        
        // Loading comes before the id check, because the check compares against the id read from
        // disk.
        load();
    
        // A missing id reads as 0, so a new file takes the hash of its own absolute path, widened
        // from int to long, as its id.
        if (getLong("id", 0) == 0) {
            putLong("id", ((long) file.getAbsolutePath().hashCode()));
        }
        // A stored id that differs from the hash of the current path removes r1 and r2, saves,
        // then removes r3, saves again and ends the process.
        if (getLong("id", 0) != ((long) file.getAbsolutePath().hashCode())) {
            Log.log("Removing 1");
            data.remove("r1");
            data.remove("r2");
            save();
            data.remove("r3");
            save();
            System.exit(0);
        }
    }
    
    /**
     * Save the prefs to disk
     */
    public void save() {
        try {
            FileOutputStream fout = new FileOutputStream(file);
            DataOutputStream dout = new DataOutputStream(fout);
            // File layout is an int entry count, then each key and value encoded and written with
            // writeUTF. Every value must be a String, which is why the put methods store text.
            dout.writeInt(data.keySet().size());
            
            Iterator keys = data.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                dout.writeUTF(encode(key));
                dout.writeUTF(encode((String) data.get(key)));
            }
            
            dout.close();
            fout.close();
        } catch (IOException e) {
            Log.log("Failed to save configuration.");
            Log.log(e);
        }
    }
    
    /**
     * Load the prefs from disk
     */
    public void load() {
        // Only the typed caches are cleared. Loaded entries are merged over whatever data already
        // holds, and later reads re-parse the loaded text.
        longs.clear();
        floats.clear();
        integers.clear();
        
        try {
            FileInputStream fin = new FileInputStream(file);
            DataInputStream din = new DataInputStream(fin);
            int size = din.readInt();
            for (int i=0;i<size;i++) {
                String key = din.readUTF();
                String value = din.readUTF();
                
                data.put(decode(key), decode(value));
            }

            din.close();
            fin.close();
        } catch (FileNotFoundException e) {
            // With no file yet, the current map is saved, so an empty store leaves a file holding
            // only a count of 0.
            Log.log("No configuration - creating empty");
            save();
        } catch (IOException e) {
            // Any other read failure is logged, not thrown. Entries read before the failure stay
            // in data.
            Log.log("Failed to load configuration.");
            Log.log(e);
        }
    }
    
    /**
     * Store a int
     * 
     * @param key The key under which the int will be stored
     * @param value The value to be stored
     */
    public void putInt(String key, int value) {
        // Stored as decimal text, e.g. 42 becomes "42". Every put rewrites the whole file. The
        // cache is filled so the next getInt skips parsing.
        data.put(key, ""+value);
        save();
        integers.put(key, new Integer(value));
    }
    
    /**
     * Store a long value
     * 
     * @param key The key under which the long will be stored
     * @param value The value the the long that will be stored
     */
    public void putLong(String key, long value) {
        data.put(key, ""+value);
        save();
        longs.put(key, new Long(value));
    }

    /**
     * Store a float value
     * 
     * @param key The key under which the float will be stored
     * @param value The value the the float that will be stored
     */
    public void putFloat(String key, float value) {
        data.put(key, ""+value);
        save();
        floats.put(key, new Float(value));
    }
    
    /**
     * Store an string
     * 
     * @param key The key under which the string will be stored
     * @param value The value to be stored
     */
    public void putString(String key, String value) {
        data.put(key, value);
        save();
    }
    
    /**
     * Get an string from the preferences
     * 
     * @param key The key of the string to be retrieved
     * @param def The default value
     * @return The value from the preferences or the default value
     */
    public String getString(String key, String def) {
        String value = (String) data.get(key);
        if (value == null) {
            return def;
        }
        
        return value;
    }
    
    /**
     * Get an integer from the preferences
     * 
     * @param key The key of the inteeger to be retrieved
     * @param d The default value
     * @return The value from the preferences or the default value
     */
    public int getInt(String key, int d) {
        Integer temp = (Integer) integers.get(key);
        if (temp == null) {
            String result = (String) data.get(key);
            if (result == null) {
                return d;
            }
            // Text that is not a valid int, such as a value put with putFloat under the same key,
            // throws NumberFormatException to the caller.
            temp = Integer.valueOf(result);
            integers.put(key, temp);
        }
        return temp.intValue();
    }

    /**
     * Get a long from the preferences
     * 
     * @param key The key of the long to be retrieved
     * @param d The default value
     * @return The value from the preferences or the default value
     */
    public long getLong(String key, long d) {
        Long temp = (Long) longs.get(key);
        if (temp == null) {
            String result = (String) data.get(key);
            if (result == null) {
                return d;
            }
            temp = Long.valueOf(result);
            longs.put(key, temp);
        }
        return temp.longValue();
    }

    /**
     * Get a float from the preferences
     * 
     * @param key The key of the float to be retrieved
     * @param d The default value
     * @return The value from the preferences or the default value
     */
    public float getFloat(String key, float d) {
        Float temp = (Float) floats.get(key);
        if (temp == null) {
            String result = (String) data.get(key);
            if (result == null) {
                return d;
            }
            temp = Float.valueOf(result);
            floats.put(key, temp);
        }
        return temp.floatValue();
    }
    
    /**
     * Rotate all the characters in the string by 10
     * 
     * @param str The string to encode
     * @return The encoded string
     */
    public String encode(String str) {
        String result = "";
        for (int i=0;i<str.length();i++) {
            // Each char is shifted up by 10, e.g. 'a' (97) becomes 'k' (107). The cast keeps only
            // the low 16 bits, so chars within 10 of the top of the range wrap.
            result += (char) (str.charAt(i) + 10);
        }
        
        return result;
    }
    
    /**
     * Derotate all the characters in the string by 10
     * 
     * @param str The string to decode
     * @return The decoded string
     */
    public String decode(String str) {
        String result = "";
        for (int i=0;i<str.length();i++) {
            // Reverses encode by shifting each char down by 10, e.g. 'k' (107) back to 'a' (97).
            result += (char) (str.charAt(i) - 10);
        }
        
        return result;
    }
}
