/*
 * Resolves a device identification string to a DeviceProfile subclass and creates an instance of
 * it. A static table, filled once when the class loads, maps upper-cased model, board or vendor
 * tokens to profile classes. registerConfig writes to that table and findConfigClass reads it
 * without regard to case. getConfiguration tries the whole name and each prefix cut at a "__"
 * separator, then each separate "__" part from the last one back, and finally the DEFAULT_CONFIG
 * entry. buildConfiguration is the entry point for raw values: it trims processor, board and
 * model, joins them with "__" and hands the result to getConfiguration.
 */
package com.galravo.backup.devices;

import java.util.HashMap;
import java.util.logging.Level;

public class DeviceConfigFactory {

    /**
     * Keyed by the upper-cased token as stored by registerConfig. Values are raw classes that are
     * cast to DeviceProfile only when an instance is created, so each one needs to be a
     * DeviceProfile with an accessible no-argument constructor; otherwise getConfiguration throws
     * at lookup time, not at registration.
     */
    @SuppressWarnings("rawtypes")
	private static HashMap<String, Class> configClasses = new HashMap<String, Class>();
    static{
    	// Fallback used when a non-null name matches no token; getConfiguration creates an
    	// instance of it without a null check, so this key has to stay registered.
    	registerConfig("DEFAULT_CONFIG", DefaultProfile.class);
    	// Used instead of DEFAULT_CONFIG only for a null device name while
    	// ContentCache.initialized is true; that branch reads the map directly, so without this
    	// key it throws NullPointerException.
    	registerConfig("IDEN_DEFAULT_CONFIG", MirsMarketProfile.class);
        // Vendor-level tokens such as this one take priority over model tokens that follow them:
        // for "SAMSUNG__GT-I9000" the prefix pass finds "SAMSUNG" and returns GtConfig before the
        // per-part pass ever tries "GT-I9000".
        registerConfig("SAMSUNG", GtConfig.class);
        registerConfig("GALAXY", SamsungGalaxyConfig.class);
        // Several keys map to one class. Registering an existing key again replaces its earlier
        // class, so order in this block matters only for repeated keys.
        registerConfig("GT-I9000", GtI9000Config.class);
        registerConfig("GT-N7000", GtN7000Config.class);
        registerConfig("GT-I9000T", GtI9000Config.class);
        registerConfig("GT-I9100", GtI9100Config.class);
        registerConfig("GT-I9100T", GtI9100Config.class);
        registerConfig("GT-S5360T", GtS5570Config.class);
        registerConfig("GT-S5570B", GtS5570Config.class);
        registerConfig("GT-S5570", GtS5570Config.class);
        registerConfig("GT-S5570I", GtS5570Config.class);
        registerConfig("GT-B7510B", GtB7510BConfig.class);
        registerConfig("GT-S5660", SamsungGioConfig.class);
        registerConfig("GT-I8150T", GtWaveConfig.class);
        registerConfig("GT-I8150", GtWaveConfig.class);
        registerConfig("GT-I9300", GtI9300Config.class);
        registerConfig("GT-I8190N", GtI9300Config.class);
        registerConfig("GT-I8190", GtI9300Config.class);
        registerConfig("GT-I9070", GtI9070Config.class);
        registerConfig("GT-P7500", GtWaveAltConfig.class);
        registerConfig("GT-N7100", GtN7300Config.class);
        registerConfig("GT-I9500", GtI9500Config.class);
        registerConfig("SAMSUNG-SGH-I337", GtI9500Config.class);
        registerConfig("GT-I9295", GtI9500Config.class);
        
        registerConfig("SM-G900F", SamsungSmG900fProfile.class);
        registerConfig("SM-G900H", SamsungSmG900fProfile.class);
        registerConfig("SM-N900", GtN7300Config.class);
        registerConfig("SM-N910F", SamsungN910Profile.class);
        registerConfig("SM-N7505", SamsungSmG900fProfile.class);

		registerConfig("GT-S7580L", GtI9300Config.class);
		registerConfig("GT-I7105", GtI9300Config.class);
		registerConfig("GT-I9515", GtI9500Config.class);

		registerConfig("SM-G7105", GtI9300Config.class);
		registerConfig("SM-G313F", SamsungSm313fProfile.class);
		registerConfig("SM-G130M", GtI9300Config.class);
		registerConfig("SM-E500F", SamsungSmE500fProfile.class);

		registerConfig("SM-A300F", SamsungSmE500fProfile.class);
		registerConfig("SM-J100FN", GtI9300Config.class);
		registerConfig("SM-E700F", GtI9300Config.class);

		registerConfig("SM-G920F", CalendarProfile.class);

		registerConfig("SM-J500F", SamsungSmE500fProfile.class);
		registerConfig("SM-J700F", SamsungSmE500fProfile.class);
		registerConfig("SM-A510F", SamsungSmA510Profile.class);
		registerConfig("SM-J120F", SamsungSmA510Profile.class);
		registerConfig("SM-G930F", SamsungSmG930Profile.class);
		registerConfig("SM-G935F", SamsungSmG930Profile.class);
		registerConfig("SM-J710F", SamsungJ710Profile.class);
		registerConfig("SM-J510F", SamsungJ710Profile.class);

		registerConfig("SM-A520F", SamsungSmA520fProfile.class);

		registerConfig("SM-N920C", CalendarProfile.class);
		registerConfig("SM-G955F", SamsungJ710Profile.class);
		registerConfig("SM-N950F", SamsungJ710Profile.class);
		registerConfig("SM-A720F", SamsungJ710Profile.class);

		registerConfig("SM-G950F", SamsungJ710Profile.class);
		registerConfig("SM-N960F", SamsungJ710Profile.class);
		registerConfig("SM-G960F", SamsungJ710Profile.class);
		registerConfig("SM-G970F", SamsungJ710Profile.class);
		
        registerConfig("O2_DE", HtcPcSyncConfig.class);
        registerConfig("HTC_ISR", HtcIsrConfig.class);
        // Keys match whole tokens only, spaces included: this one is stored as "HTC ONE V", and an
        // input of "HTC ONE X2" matches neither it nor "HTC ONE".
        registerConfig("HTC One V", HtcOneConfig.class);
        registerConfig("HTC One X", HtcOneConfig.class);
        registerConfig("HTC One S", HtcOneConfig.class);
        registerConfig("HTC LEGEND", HtcLegendConfig.class);
        registerConfig("HTC ONE", HtcOneNewConfig.class);
        
        registerConfig("HTC Desire 610", HtcDesire610Config.class);

		registerConfig("HTC Desire 816", HtcDesire610Config.class);

        registerConfig("HTC Desire 820", HtcDesire610Config.class);
		registerConfig("HTC Desire EYE", HtcDesire610Config.class);

        registerConfig("HTC 10", HtcTenProfile.class);
		registerConfig("HTC Desire 530", HtcTenProfile.class);
		registerConfig("HTC Desire 10 lifestyle", HtcTenProfile.class);

        registerConfig("X10I", SemcX10iProfile.class);
        registerConfig("E15A", SemcX8Profile.class);
        registerConfig("R800A", R800aProfile.class);
        registerConfig("ST21A", St21aProfile.class);
        registerConfig("SEMC", SemcProfile.class);        
        registerConfig("SONY", SonyProfile.class);
        registerConfig("ST27I", SonyProfile.class);
        registerConfig("C1504", SonyC1504Profile.class);
        registerConfig("C6603", SonyC6603Profile.class);
        registerConfig("LT26I", SonyLt26iProfile.class);
        registerConfig("C1904", SonyC6603Profile.class);
        registerConfig("C6902", SonyC6902Profile.class);
        registerConfig("D5303", SonyD5303Profile.class);
        registerConfig("D5803", SonyD2004Profile.class);
        registerConfig("D2004", SonyD2004Profile.class);
        registerConfig("D2303", SonyD2004Profile.class);
        registerConfig("D2306", SonyD2004Profile.class);
        registerConfig("E2303", SonyD2004Profile.class);
        registerConfig("E2306", SonyD2004Profile.class);
        registerConfig("E6653", SonyD2004Profile.class);
        registerConfig("E6853", SonyD2004Profile.class);
        registerConfig("F3311", PrimaryStorageProfile.class);
        registerConfig("F3111", MusicVoiceRecordingsProfile.class);
        registerConfig("F5121", F5121Profile.class);
        registerConfig("G8141", G8141Profile.class);
        registerConfig("G3311", PrimaryStorageProfile.class);
        registerConfig("G3121", G8141Profile.class);
        
       	registerConfig("LGE", LgPcSuiteProfile.class);
        registerConfig("LG-P500", LgP500Profile.class);
        registerConfig("LG-P500H", LgP500Profile.class);
        registerConfig("LG-P970H", LgP970hProfile.class);
        registerConfig("LG-P690F", LgP690fProfile.class);
        registerConfig("LG-P705F", LgP705fProfile.class);
        registerConfig("LG-P705", LgP705Profile.class);
        registerConfig("LG-P714", LgP705Profile.class);
        registerConfig("LG-E400F", LgE400Profile.class);
        registerConfig("LG-P768", LgP768Profile.class);
        registerConfig("LG-E975K", LgE975Profile.class);
        registerConfig("LG-E460F", LgE460Profile.class);
        registerConfig("LG-E425F", LgE460Profile.class);
        registerConfig("LG-E450F", LgE460Profile.class);
        registerConfig("LG-D802", LgD802Profile.class);

        registerConfig("LG-D855", LgD683AudioProfile.class);
        registerConfig("LG G3 D855", LgD683AudioProfile.class);
        registerConfig("LG-D958", LgD958Profile.class);
        registerConfig("LG-D683", LgD683DscProfile.class);
        registerConfig("LG-D620", LgD683AudioProfile.class);
        registerConfig("LG-D722", LgD683AudioProfile.class);
        registerConfig("LG-H955", LgD683AudioProfile.class);
        // Lower-case letters in keys do no harm because registerConfig upper-cases them; this
        // entry is stored and matched as "LG-H440N".
        registerConfig("LG-H440n", LgD683AudioProfile.class);
        registerConfig("LG-H440", LgD683AudioProfile.class);
        registerConfig("LG-H815", LgD683AudioProfile.class);
        registerConfig("LG-H340n", LgD683AudioProfile.class);
        registerConfig("LG-H340", LgD683AudioProfile.class);
        registerConfig("LG-H735", LgD683AudioProfile.class);
        registerConfig("LG-H960", LgD683AudioProfile.class);
        registerConfig("LG-H410", LgD683AudioProfile.class);

        registerConfig("LG-H850", LgD850Profile.class);
        registerConfig("LG-H840", LgD850Profile.class);

        registerConfig("LG-K520", LgK520Profile.class);
        registerConfig("LG-M250", LgD802Profile2.class);

        registerConfig("LG-H870", LgH870Profile.class);
        registerConfig("LG-M700", LgM700Profile.class);
        registerConfig("LG-H930", LgH930Profile.class);
/*
 * GIONEE
 */
        registerConfig("GiONEE", GioneeProfile.class);
        registerConfig("Gini", GioneeProfile.class);
        registerConfig("BBL7505", GioneeProfile.class);
        
        registerConfig("S4_PRO", GiniS4ProProfile.class);
        registerConfig("N7", GiniS4ProProfile.class);
        registerConfig("N8", GiniN8Profile.class);
        
        registerConfig("MOTOROLA-XT502", MotorolaXt502Profile.class);
        registerConfig("I1X", I1XProfile.class);
        registerConfig("MOTOROLA_I1", MirsMarketProfile.class);
        registerConfig("MOTO", MotorolaProfile.class);
        registerConfig("MOTO_HEBR", MotorolaHebrewProfile.class);
        registerConfig("XT910", MotorolaXt910Profile.class);

        registerConfig("MB860", MotorolaMb860Profile.class);
        registerConfig("MotoA953", MotorolaMotoA953Profile.class);
        registerConfig("MB525", MotorolaMb525CalendarProfile.class);
        registerConfig("XT1072", MotorolaGoogleProfile.class);
        registerConfig("XT1562", MotorolaGoogleProfile.class);

        registerConfig("HUAWEI", HuaweiConfig.class);
        registerConfig("Pelephone-Y530-U00", HuaweiY300Config.class);

        registerConfig("HUAWEI Y300-0151", HuaweiY300Config.class);
        registerConfig("HUAWEI G510-0251", HuaweiG510Config.class);

        registerConfig("G630-U251", HuaweiG630Config.class);
        registerConfig("HUAWEI P6-U06", HuaweiP6Config.class);
        registerConfig("HUAWEI P7-L10", HuaweiP7Config.class);

			registerConfig("HUAWEI G6-L22", HuaweiG510Config.class);

        registerConfig("HUAWEI MT7-L09", HuaweiP7Config.class);
        registerConfig("HUAWEI GRA-L09", HuaweiP7Config.class);

        registerConfig("HUAWEI CRR-L09", HuaweiP7Config.class);

        registerConfig("EVA-L09", HuaweiP7Config.class);
        registerConfig("ALE-L02", HuaweiP7Config.class);

        registerConfig("CAM-L21", HuaweiCaml21Config.class);

        registerConfig("VTR-L29", HuaweiVtL29Config.class);
        registerConfig("WAS-LX1", HuaweiVtL29Config.class);

			registerConfig("VKY-L29", HuaweiVtL29Config.class);
			registerConfig("ELE-L29", HuaweiVtL29Config.class);

        registerConfig("TCT", AlcatelProfile.class);
        // Single underscores are not separators, so this key is only ever matched as one whole
        // token; only a double underscore splits a device name.
        registerConfig("ALCATEL_ONE_TOUCH_918M", Alcatel918mProfile.class);
        registerConfig("ALCATEL_ONE_TOUCH_996", Alcatel996Profile.class);
        registerConfig("ORANGE_INFINITY_996", Alcatel996Profile.class);
        registerConfig("ALCATEL ONE TOUCH 6033M", AlcatelOneTouch6033MProfile.class);

        registerConfig("6050Y", AlcatelIdol2SProfile.class);

        registerConfig("ONE TOUCH 6012A", AlcatelOneTouch6012AProfile.class);
        registerConfig("ALCATEL ONE TOUCH 6040X", OneTouchProfile.class);
  registerConfig("Infinity POP", InfinityPopProfile.class);
        registerConfig("orange infinity 8008X", InfinityPopProfile.class);

        registerConfig("cp200_orange", AlcatelCp200Profile.class);
        registerConfig("5065X", TclProfile.class);
        registerConfig("GOOGLE", GoogleProfile.class);
        registerConfig("Nexus 7", Nexus7Profile.class);
        registerConfig("Nexus 4", Nexus4Profile.class);
        registerConfig("Nexus 5", Nexus5Profile.class);

        registerConfig("LifeWatch V", LifeWatchConfig.class);
        registerConfig("BLADE III_IL", ZteBladeIIIProfile.class);
        registerConfig("Kis T3", ZteKisT3Profile.class);
        registerConfig("Baker", ZteBakerProfile.class);

        registerConfig("Blade Vec 4G", ZteBladeVec4gProfile.class);
        registerConfig("ZTE Blade Vec 4G", ZteBladeVec4gProfile.class);
        registerConfig("Blade S6", ZteBladeS6Profile.class);
        registerConfig("ZTE B2016", ZteB2016Profile.class);
        registerConfig("HTC One_M8", HtcOneM8Config.class);
        registerConfig("HTC One M9", HtcOneM8Config.class);

        registerConfig("ALCATEL ONE TOUCH 5036A", AlcatelOneTouch6033MLegacyProfile.class);
        registerConfig("S40", CatS40Profile.class);
			registerConfig("ONEPLUS A6003", OnePlusProfile.class);
			registerConfig("Redmi Note 3", XiaomiProfile.class);
    }
    
    /**
     * Stores the class under the upper-cased model and returns the class that key held before, or
     * null if it held none. A null model throws NullPointerException from toUpperCase.
     */
    @SuppressWarnings("rawtypes")
	public static Class registerConfig(String model, @SuppressWarnings("rawtypes") Class configClass){
    	return configClasses.put(model.toUpperCase(), configClass);
    }
    
    /**
     * Lookup order, traced for "ARM__MSM8974__SM-G900F": the prefix pass tries
     * "ARM__MSM8974__SM-G900F", then "ARM__MSM8974", then "ARM". The part pass then tries
     * "SM-G900F", "MSM8974" and "ARM", and stops at the first hit, here SamsungSmG900fProfile. Any
     * reflection failure in newInstance propagates as the declared Exception.
     */
    public static DeviceProfile getConfiguration(String deviceName) throws Exception{
        com.galravo.backup.AppData.AppLog.logFromClass(Level.INFO, DeviceConfigFactory.class, "getConfiguration", "Searching for platform token: " + deviceName);
    	// A null name skips every lookup, and which default it gets depends on
    	// ContentCache.initialized. An empty string instead goes through the search and ends at
    	// DEFAULT_CONFIG.
    	if (deviceName == null){
            return (com.galravo.backup.AppData.ContentCache.initialized ? (DeviceProfile) configClasses.get("IDEN_DEFAULT_CONFIG").newInstance() :
                (DeviceProfile) findConfigClass("DEFAULT_CONFIG").newInstance());
    	}

    	@SuppressWarnings("rawtypes")
    	Class resultClass = null;
        String modelName = deviceName.toUpperCase();
        // Keeps the whole upper-cased name for the per-part pass, because the prefix loop below
        // shortens modelName on each iteration.
        String fullPath = new String(modelName);
        
        // trying to find exact definition
        while (resultClass == null && modelName.length() > 0){
        	resultClass = findConfigClass(modelName);
        	
        	// Removing suffix after last token separator. 
        	// Such as SEMC__X10A => SEMC => null. 
        	//     or android_arm_430__alps_k65v1__M1 => android_arm_430__alps_k65v1 => android_arm_430 => null
        	int separatorIdx = modelName.lastIndexOf("__");
			// With no "__" left the index becomes 0, which empties modelName and ends the loop
			// after the last single-token lookup; without this step substring(0, -1) would throw.
			separatorIdx = separatorIdx != -1 ? separatorIdx : 0;
        	modelName = modelName.substring(0, separatorIdx);
        }
        
        // trying to find partial definition
        if (resultClass == null){
        	// trying to find class using parts between separators
        	// Such as android_arm_430__alps_k65v1__M1 => android_arm_430, alps_k65v1, M1
        	String [] parts = fullPath.split("__");
        	// Walks from the last part back, so the trailing token, the model in names built by
        	// buildConfiguration, is preferred over board or processor. Empty parts from leading
        	// or doubled separators are looked up too and never match.
        	for( int i = parts.length - 1; i >= 0; i--){
        		resultClass = findConfigClass(parts[i]);
        		if (resultClass != null)
        			break;
        	}
        }
        
        // else using default configuration
        resultClass = (resultClass == null ? findConfigClass("DEFAULT_CONFIG") : resultClass); 
    	
		// Each call returns a new profile instance; only the class is shared through the table.
		return (DeviceProfile) resultClass.newInstance();
    }
    
    /**
     * Case-insensitive because both the stored keys and the query are upper-cased. Returns null
     * for a null query or an unregistered token, never a default.
     */
    @SuppressWarnings("rawtypes")
	public static Class findConfigClass(String forModel){
    	
    	if (forModel == null)
    		return null;
    	
    	return configClasses.get(forModel.toUpperCase());
    }
    
    /**
     * Drops null arguments together with their separator, and trims and joins the rest with "__".
     * For example, procBit " arm", a null board and model "GT-I9300" give "arm__GT-I9300". All
     * three null gives an empty string, which resolves to DEFAULT_CONFIG rather than going through
     * the null-name branch.
     */
    public static DeviceProfile buildConfiguration(String procBit, String board, String model) throws Exception{
    	
    	String devName = 
    		(procBit != null ? procBit.trim() : "") + 
			(board != null ? (procBit != null ? "__" : "") + board.trim() : "") +
    		(model != null ? (board != null || procBit != null ? "__" : "") + model.trim() : "");
    	return getConfiguration(devName);
    }
}
