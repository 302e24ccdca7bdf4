/*
 * Supplies the per-device constant values (invariants) saved with measurements, computing most of
 * them on first use and caching them in static fields for the life of the process. getInvariant()
 * dispatches on the Invariant enum. Some values come straight from Build, others from
 * TelephonyManager behind a READ_PHONE_STATE check, and the install time and collection speed are
 * persisted through PreferenceManager so they survive restarts. The class also decides whether
 * this app is the primary collector among apps that answer a shared broadcast, and it hashes the
 * device identifier before returning it.
 */
package com.raltatia.datacollection.measurements.invariable;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.sending.SendSingleDb;
import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.NetworkTypeUtils;
import com.raltatia.datacollection.utils.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Time;
import java.util.List;
import java.util.Random;

public class Installation {
   private static final String logTag = Installation.class.getSimpleName();

   /**
    * Holds "<millis>_<8 random chars>" once loaded or created; null means it has not yet been read
    * from preferences.
    */
   private static String deviceIdTime = null;

   /**
    * Eight characters, each picked independently from the 62 digits and ASCII letters.
    */
   private static String randomString() {
      char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
      StringBuilder sb = new StringBuilder(8);
      Random random = new Random();
      for (int i = 0; i < 8; i++) {
         char c = chars[random.nextInt(chars.length)];
         sb.append(c);
      }
      return sb.toString();
   }

   /**
    * Returns the cached value when set. Otherwise it reads preferences and, only if nothing is
    * stored there, creates and saves a new value, so once saved the same string is returned after
    * restarts.
    */
   private static String getDeviceIdTime() {
      if (deviceIdTime == null) {
         deviceIdTime = PreferenceManager.getDeviceIdTime();
      } else {
         return deviceIdTime;
      }
      if (deviceIdTime == null) {
         deviceIdTime = System.currentTimeMillis() + "_" + randomString();
         PreferenceManager.saveDeviceIdTime(deviceIdTime);
      }
      return deviceIdTime;
   }

   public static long getDeviceIdTimestamp() {
      String s = getDeviceIdTime();
      // Takes the first 13 characters as the millisecond timestamp written by getDeviceIdTime();
      // for example, "1234567890123_abcdefgh" returns 1234567890123. A malformed stored value
      // returns 0 instead of throwing.
      if (s != null && s.length() >= 13 ) {
         try {
            return Long.parseLong(s.substring(0, 13));
         } catch (StringIndexOutOfBoundsException | NumberFormatException ignored) {
         }
      }
      return 0;
   }
   private static String deviceId;
   private static String fcmId;

   /**
    * Reads both operator codes together, so a request for either TOS_NETWORK_ID or
    * TOS_NETWORK_ID_SIM loads both.
    */
   private static void loadOperators() {
      TelephonyManager telephonyManager = (TelephonyManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
      networkOperator = telephonyManager.getNetworkOperator();
      simOperator = telephonyManager.getSimOperator();
   }

   private static String simOperator;
   private static String networkOperator;
   private static String phoneType;
   private static String clientCode;
   private static String hashedDeviceId;
   /**
    * Stays null until READ_PHONE_STATE is granted, so every call retries until then.
    */
   private static String typeAllocationCode = null;

   public static String getInvariant(Installation.Invariant fieldName) {
      switch (fieldName) {
         case MODEL:
            return Build.MODEL;
         case MANUFACTURER:
            return Build.MANUFACTURER;
         case DEVICE_ID:
            // The raw device id is cached once it is read. Without a phone radio or the permission
            // it stays null, and the lookup runs again on the next call.
            if (Installation.deviceId == null || Installation.deviceId.isEmpty()) {
               TelephonyManager telephonyManager = (TelephonyManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
               // Skip devices without a phone radio and SIP phones
               int phoneType = telephonyManager.getPhoneType();
               if (phoneType != TelephonyManager.PHONE_TYPE_NONE && phoneType != TelephonyManager.PHONE_TYPE_SIP) {
                  if (ContextCompat.checkSelfPermission(RaltaTiaNdcSdk.applicationContext,
                          Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                     Installation.deviceId = telephonyManager.getDeviceId();
                  }
               }
            }
            // hash(null) returns null, so hashedDeviceId stays null until a device id is
            // available. Once set, the hash is returned without rereading deviceId.
            if (hashedDeviceId == null || hashedDeviceId.isEmpty()) {
               return hashedDeviceId = hash(Installation.deviceId);
            } else {
               return hashedDeviceId;
            }
         case DEVICE_ID_TIME:
            return getDeviceIdTime();
         case SERIAL:
            return Build.SERIAL;
         case TOS_APP_VERSION_CODE:
            // A constant string, the same value SemiVariable returns for APP_VRS_CODE.
            return "60.20";
         case PHONE_TYPE:
            if (Installation.phoneType == null) {
               TelephonyManager telManager = (TelephonyManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
               Installation.phoneType = NetworkTypeUtils.getPhoneTypeName(telManager.getPhoneType());
            }
            return Installation.phoneType;
         case TOS_NETWORK_ID:
            if (networkOperator == null) {
               loadOperators();
            }
            return networkOperator;
         case TOS_NETWORK_ID_SIM:
            if (networkOperator == null) {
               loadOperators();
            }
            return simOperator;
         case COLLECTION_SPEED:
            // Appending "" turns the int into its decimal string; for example, 2 becomes "2".
            return getCollectionSpeed() + "";
         case TOS_TIME:
            return System.currentTimeMillis() + "";
         case COHORT_ID:
            return "";
         case CLIENT_CODE:
            // Assigned once on the first request; nothing else in this class changes it.
            if (Installation.clientCode == null) {
               Installation.clientCode = "ZAPM";
            }
            return Installation.clientCode;

         case TYPE_ALLOCATION_CODE:
            if (Installation.typeAllocationCode == null) {
               if (ContextCompat.checkSelfPermission(RaltaTiaNdcSdk.applicationContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                  TelephonyManager telManager = (TelephonyManager) RaltaTiaNdcSdk.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                  String s = telManager.getDeviceId();
                  // Keeps the first 8 characters of the device id, so a 15-digit id yields its
                  // first 8 digits. A shorter id is kept whole, and a null id leaves the cache
                  // null.
                  if (s != null && s.length() >= 8) {
                     Installation.typeAllocationCode = s.substring(0, 8);
                  } else {
                     Installation.typeAllocationCode = s;
                  }
               }
            }
            return Installation.typeAllocationCode;

         case CONFIG_ID:
            // Appending "" renders the configuration id as a string; this needs
            // ConfigurationManager to already hold a configuration.
            return ConfigurationManager.getInstance().configuration.getId() + "";
         case PACKAGE_NAME:
            if (RaltaTiaNdcSdk.applicationContext != null) {
               return RaltaTiaNdcSdk.applicationContext.getApplicationInfo().packageName;
            } else {
               return null;
            }
         case FCM_ID:
         // Read from preferences once; if the stored value is null the cache stays null and the
         // read is repeated on the next call.
         if (Installation.fcmId == null) {
            Installation.fcmId = PreferenceManager.getFcmId();
         }
         return Installation.fcmId;
         // Every Invariant constant has its own case, so this branch is reached only if a constant
         // is added without one.
         default:
            return "";
      }
   }

   /**
    * -1 means not yet loaded. The setter updates both this cache and preferences, so the two stay
    * equal.
    */
   private static int collectionSpeed = -1;

   public static void setCollectionSpeed(int speed) {
      collectionSpeed = speed;
      PreferenceManager.saveCollectionSpeed(speed);
   }

   public static int getCollectionSpeed() {
      // If preferences also return -1, the cache stays unloaded and the next call reads
      // preferences again.
      if (collectionSpeed == -1) {
         collectionSpeed = PreferenceManager.getCollectionSpeed();
      }

      return collectionSpeed;
   }

   /**
    * Each constant pairs a version number with the Java type of its database column, both exposed
    * through DbField.
    */
   public enum Invariant implements DbField {

      MODEL(3000000, String.class),
      MANUFACTURER(3000000, String.class),
      DEVICE_ID(3000000, String.class),
      DEVICE_ID_TIME(3009000, String.class),
      SERIAL(3009000, String.class),
      TOS_APP_VERSION_CODE(3000000, String.class),
      PHONE_TYPE(3006000, String.class),
      TOS_NETWORK_ID(3000000, String.class),
      TOS_NETWORK_ID_SIM(3000000, String.class),
      COLLECTION_SPEED(3002000, Integer.class),
      TOS_TIME(3005000, Time.class),
      COHORT_ID(3006000, String.class),
      CLIENT_CODE(3006000, String.class),
      TYPE_ALLOCATION_CODE(3009000, String.class),
      CONFIG_ID(3010000, Integer.class),
      PACKAGE_NAME(3023000, String.class),
      FCM_ID(3023000, String.class);



      int versionNumber;
      Class type;

      Invariant(int versionNumber, Class<?> type) {
         this.type = type;
         this.versionNumber = versionNumber;
      }

      @Override
      public final String getColumnName() {
         return name();
      }

      @Override
      public final Class getType() {
         return type;
      }

      @Override
      public final int getVersion() {
         return versionNumber;
      }
   }

   /**
    * Decides whether this app acts as the collector when several collector apps are on the device.
    * Three fixed package names are checked in priority order. Among other apps whose receivers
    * answer the IS_DATA_COLLECTOR broadcast, the one with the lexicographically smallest package
    * name wins.
    */
   @RequiresApi(api = 4)
   public static boolean isPrimaryCollector(Context context) {
      if (context == null) {
         return false;
      }

      boolean isPrim;
      String myPackageName = context.getApplicationInfo().packageName;
      // The highest-priority fixed package always wins, so it returns true without querying the
      // package manager.
      if (myPackageName.equals("com.staircase3.raltatia")) {
         return true;
      }

      // Check which of the data collector apps are installed
      String firstEquivalentPackageName = null;
      PackageManager pm = context.getPackageManager();
      boolean isStairwellInstalled = isPackageInstalled("com.staircase3.raltatia", pm);
      boolean isWifiInstalled = isPackageInstalled("com.raltatia.wifi", pm);
      boolean isMeteorInstalled = isPackageInstalled("meteor.test.and.grade.internet.connection.speed", pm);

      Intent lIntent = new Intent("com.raltatia.IS_DATA_COLLECTOR",
              null);
      // Lists every app with a receiver for this action, including this app if it declares one.
      List<ResolveInfo> infos = pm.queryBroadcastReceivers(lIntent, 0);
      // A hit on one of the three fixed names only sets that name's flag; it counts as installed
      // even if getPackageInfo() missed it, and it is left out of the ordering of the other apps.
      for (ResolveInfo info : infos) {
         String packageName = info.activityInfo.packageName;
         if (packageName.equals("com.staircase3.raltatia")) {
            isStairwellInstalled = true;
            continue;
         }
         if (packageName.equals("com.raltatia.wifi")) {
            isWifiInstalled = true;
            continue;
         }
         if (packageName.equals("meteor.test.and.grade.internet.connection.speed")) {
            isMeteorInstalled = true;
            continue;
         }
         // Together these lines keep the smallest name seen so far. For example, receivers "b.x",
         // "a.y" and "c.z" leave "a.y".
         if (firstEquivalentPackageName == null) {
            firstEquivalentPackageName = packageName;
         }
         if (packageName.compareTo(firstEquivalentPackageName) > 0) {
            packageName = firstEquivalentPackageName;
         }
         firstEquivalentPackageName = packageName;
      }
      // Priority order decides which app is Primary
      if (isStairwellInstalled) {
         isPrim = false;
      } else if (myPackageName.equals("com.raltatia.wifi")) {
         isPrim = true;
      } else if (isWifiInstalled) {
         isPrim = false;
      } else if (myPackageName.equals("meteor.test.and.grade.internet.connection.speed")) {
         isPrim = true;
      } else if (isMeteorInstalled) {
         isPrim = false;
      } else {
         // With no fixed package present, this app is primary only if its name is the smallest
         // among responders. If no app responds, equals(null) gives false.
         isPrim = myPackageName.equals(firstEquivalentPackageName);
      }
      return isPrim;
   }

   /**
    * getPackageInfo() throws NameNotFoundException for a package that is not installed, and that
    * case is read as false.
    */
   private static boolean isPackageInstalled(String packagename, PackageManager pm) {
      boolean installed;
      try {
         pm.getPackageInfo(packagename, 0);
         installed = true;
      } catch (PackageManager.NameNotFoundException e) {
         installed = false;
      }
      return installed;
   }

   /**
    * Returns null for null input. Otherwise it digests the default-charset bytes with the first of
    * MD5, MD2, SHA-512 and SHA-256 that is available. Each byte goes through Integer.toHexString
    * without padding, so 0x0A adds "a" and 0xFF adds "ff"; changing this would change every stored
    * hash.
    */
   private static String hash(String input) {
      String hashtext = null;

      if (input == null) {
         return hashtext;
      }

      byte[] inputBytes = input.getBytes();

      MessageDigest md = null;
      try {
         if (isAlgorithmAvailable("MD5")) {
            md = MessageDigest.getInstance("MD5");
         } else if (isAlgorithmAvailable("MD2")) {
            md = MessageDigest.getInstance("MD2");
         } else if (isAlgorithmAvailable("SHA-512")) {
            md = MessageDigest.getInstance("SHA-512");
         } else if (isAlgorithmAvailable("SHA-256")) {
            md = MessageDigest.getInstance("SHA-256");
         } else {
            throw new NoSuchAlgorithmException();
         }

         assert md != null;
         md.update(inputBytes);

         byte[] dg = md.digest();
         StringBuilder builder = new StringBuilder();
         for (byte aDg : dg) {
            builder.append(Integer.toHexString(0xFF & aDg));
         }
         hashtext = builder.toString();

      } catch (NoSuchAlgorithmException e) {
         // If none of the digests is available, the input is encoded with SendSingleDb.hmacSha256
         // instead of being hashed.
         hashtext = SendSingleDb.hmacSha256(inputBytes, "");
      }

      return hashtext;
   }

   /**
    * Checks availability by requesting an instance and discarding it; hash() then requests the
    * chosen algorithm again.
    */
   private static boolean isAlgorithmAvailable(String algorithmName) {
      MessageDigest md;
      boolean isAlgorithmAvailable;
      try {
         md = MessageDigest.getInstance(algorithmName);
         isAlgorithmAvailable = true;
      } catch (NoSuchAlgorithmException e) {
         isAlgorithmAvailable = false;
      }
      return isAlgorithmAvailable;
   }
}
