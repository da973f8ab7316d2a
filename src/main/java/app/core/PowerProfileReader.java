package app.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Helper to read values from the system power profile through reflection.
 */
public final class PowerProfileReader
{
   /**
    * Power profile definitions names used as keys in power profile.
    */
   private static final String POWER_WIFI_ON       = "wifi.on";
   private static final String POWER_WIFI_ACTIVE   = "wifi.active";
   private static final String POWER_CPU_IDLE          = "cpu.idle";
   private static final String POWER_CPU_AWAKE         = "cpu.awake";
   private static final String POWER_CPU_ACTIVE        = "cpu.active";

   /**
    * Each method stays null when its lookup fails or does not apply to the running API level, so
    * callers must check before use.
    */
   public final Method averagePowerMethod;
   public final Method averagePowerIndexedMethod;
   public final Method cpuPowerMethod;
   public final Method corePowerMethod;
   public final Method speedStepsMethod;
   public final Method clusterSpeedStepsMethod;
   public final Method clusterCountMethod;

   public final Object profile;

   /**
    * Looks up the power profile and its methods through reflection.
    */
   public PowerProfileReader(Context context)
   {
      Method powerMethod = null;
      Method powerIndexedMethod = null;
      Method cpuPower = null;
      Method corePower = null;
      Method speedStepMethod = null;
      Method clusterSpeedStepMethod = null;
      Method clusterCountingMethod = null;

      Object profileObj = null;

      try {
         Class < ? > powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");

         Constructor <?> powerProfileConstructor = powerProfileClass.getConstructor(Context.class);
         profileObj = powerProfileConstructor.newInstance(context);

         powerMethod = powerProfileClass.getDeclaredMethod("getAveragePower", String.class);
         powerMethod.setAccessible(true);
         powerIndexedMethod = powerProfileClass.getDeclaredMethod("getAveragePower", String.class, int.class);
         powerIndexedMethod.setAccessible(true);
         powerProfileClass.getDeclaredMethod("getBatteryCapacity").setAccessible(true);

         // Below API 23 the profile has a single speed-step count; from 23 on, steps are per CPU
         // cluster, so only one of the two step methods is ever set.
         if (Build.VERSION.SDK_INT < 23) {
            speedStepMethod = powerProfileClass.getDeclaredMethod("getNumSpeedSteps");
            speedStepMethod.setAccessible(true);
         }
         else {
            // Each cluster lookup is tried on its own so that one missing method leaves the other
            // usable.
            boolean error = false;
            try {
               clusterSpeedStepMethod = powerProfileClass.getDeclaredMethod("getNumSpeedStepsInCpuCluster", int.class);
               clusterSpeedStepMethod.setAccessible(true);
            }
            catch (Exception e) {
               Log.w("3c.stats", "No getNumSpeedStepsInCpuCluster method in power profile in API " + Build.VERSION.SDK_INT + "!", e);
               error = true;
            }
            try {
               clusterCountingMethod = powerProfileClass.getDeclaredMethod("getNumCpuClusters");
               clusterCountingMethod.setAccessible(true);
            }
            catch (Exception e) {
               Log.w("3c.stats", "No getNumCpuClusters method in power profile in API " + Build.VERSION.SDK_INT + "!", e);
               error = true;
            }

            // list the available methods when any lookup failed
            boolean listMethods = error;
            try {
               // Up to API 26 CPU power takes (cluster, step); later, core power is looked up only
               // for apps targeting below 28, otherwise both stay null and getCpuPower falls back
               // to indexed "cpu.active".
               if (Build.VERSION.SDK_INT <= 26) {
                  cpuPower = powerProfileClass.getDeclaredMethod("getAveragePowerForCpu", Integer.TYPE, Integer.TYPE);
                  cpuPower.setAccessible(true);
               }
               else if (context.getApplicationInfo().targetSdkVersion < 28) {
                  powerProfileClass.getDeclaredMethod("getAveragePowerForCpuCluster", Integer.TYPE).setAccessible(true);

                  corePower = powerProfileClass.getDeclaredMethod("getAveragePowerForCpuCore", Integer.TYPE, Integer.TYPE);
                  corePower.setAccessible(true);
               }
            }
            catch (Exception e) {
               listMethods = true;
            }

            if (listMethods) {
               // getMethods lists public methods only, including inherited ones, so private
               // candidates will not appear here.
               Method[] methods = powerProfileClass.getMethods();
               for (Method method : methods)
                  Log.v("3c.stats", "Found method: " + method.getName());
            }
         }
      }
      catch (Exception e) {
         // Ignore
      }

      // Fields are assigned once after the try block so that a failure anywhere still leaves every
      // field set, either to a found value or to null.
      profile = profileObj;

      averagePowerMethod = powerMethod;
      averagePowerIndexedMethod = powerIndexedMethod;
      cpuPowerMethod = cpuPower;
      corePowerMethod = corePower;
      speedStepsMethod = speedStepMethod;
      clusterSpeedStepsMethod = clusterSpeedStepMethod;
      clusterCountMethod = clusterCountingMethod;
   }

   /**
    * Get average power for specified key from system power profile. A key could
    * be for example "wifi.on" to get power used when turning WiFi on. Some
    * searchable keys can be found in PowerProfile class.
    * 
    * @param key component key identifying power consumption
    * @return average power for specified key
    */
   public final double getPower(String key)
   {
      // Returns 0 when the profile could not be read; any invoke failure below also yields 0.
      if (averagePowerMethod == null)
         return 0;

      try {
         double result = ((Double) averagePowerMethod.invoke(profile, key)).doubleValue();

         /*
          * Limit WiFi on power consumption to a tenth of the WiFi active
          * power consumption.
          */
         if (key.equals(POWER_WIFI_ON)) {
            // Example: with "wifi.active" at 120, "wifi.on" is capped at 12.
            double activePower = ((Double) averagePowerMethod.invoke(profile, POWER_WIFI_ACTIVE)).doubleValue() / 10;
            if (result > activePower)
               return activePower;
         }
         // A zero awake figure falls back to the idle figure; this recursion ends because
         // "cpu.idle" matches neither special key.
         if (result == 0 && key.equals(POWER_CPU_AWAKE))
            return getPower(POWER_CPU_IDLE);
         return result;
      }
      catch (Exception e) {
         return 0;
      }
   }

   /**
    * Get average power for components having multiple values.
    * 
    * @param key component key identifying power consumption
    * @param level the level to retrieve
    * @return average power at specified level for specified key
    */
   public final double getAveragePowerIndexed(int level, String key) {
      try {
         // A null indexed method raises an exception here, which is caught and turned into 0.
         return ((Double) averagePowerIndexedMethod.invoke(profile, key, level)).doubleValue();
      }
      catch (Exception e) {
         return 0;
      }
   }

   /**
    * the number of speed steps
    * 
    * @return the number of speed steps in cpu profile, 0 means not found
    */
   public final int getSpeedSteps(int cluster)
   {
      try {
         // The pre-23 method ignores the cluster argument and returns one count for all clusters.
         if (speedStepsMethod != null)
            return ((Integer) speedStepsMethod.invoke(profile)).intValue();
         else if (clusterSpeedStepsMethod != null)
            return ((Integer) clusterSpeedStepsMethod.invoke(profile, cluster)).intValue();
      }
      catch (Exception e) {
         // Ignore
      }
      return 0;
   }

   /**
    * get cpu power of a core for the corresponding cluster
    * 
    * @return the cpu power, 0 on error
    */
   public final double getCpuPower(int cluster, int core)
   {
      try {
         // The argument order passed is (cluster, core) for both methods; with neither method
         // available, core is used as the index into "cpu.active".
         if (cpuPowerMethod != null)
            return ((Double) cpuPowerMethod.invoke(profile, cluster, core)).doubleValue();
         else if (corePowerMethod != null)
            return ((Double) corePowerMethod.invoke(profile, cluster, core)).doubleValue();
         else
           return getAveragePowerIndexed(core, POWER_CPU_ACTIVE);
      }
      catch (Exception e) {
         // Ignore
      }

      return 0;
   }
}
