/*
 * Holds static values that the activities share: a solved flag, the player's name, a set of fixed
 * 32-character lowercase hex strings in the same form md5 produces, and the md5 helper itself. The
 * fields are public, mutable and static, so every class reads and writes the same copy for the
 * life of the process.
 */
package com.velraria.mazegame;

import java.security.MessageDigest;

public class HashConstants {	
	/**
	 * Boxed Boolean starting at false; any class can set it.
	 */
	public static Boolean isSolvedAll = false;
	public static String bannerStr1 = "71a32f8b7bf07f6da8392d5eea177b98";
	public static String bannerStr2 = "85e0165eaadc7d846491a5cebc8f93a8";
	public static String bannerStr3 = "b0eeffad438fd186126c11fecdceab44";
	public static String bannerStr4 = "751d31dd6b56b26b29dac2c0e1839e34";
	public static String bannerStr5 = "73cf0e388971ee4ec34e8daedd0d36cc";
	public static String bannerStr6 = "c31b32364ce19ca8fcd150a417ecce58";
	public static String bannerStr7 = "5d41402abc4b2a76b9719d911017c592";
	public static String bannerStr8 = "b5c0b187fe309af0f4d35982fd961d7e";
	public static String bannerStr10 = "268bab33bd93eb3616a27558343f7caf";
	public static String bannerStr11 = "29e4b66fa8076de4d7a26c727b8dbdfa";
	public static String bannerStr12 = "3ec8820eb4ea03e30f2c029028c1060b";
	public static String bannerStr13 = "755f85c2723bb39381c7379a604160d8";
	public static String bannerStr14 = "59f3b27972517cdc856c6ba83a98ef2f";
	public static String bannerStr15 = "3189934774aa880fa7fbf8da8f9e446d";
	public static String bannerStr15_ko = "b498c0af1aa006d78da689491ed17a22";
	public static String bannerStr16 = "131c59369f96bbf4f2eef1c730eea6db";
	public static String bannerStr17 = "30967e36448a9cc4a7b13b48a35ba90a";
	public static String bannerStr18 = "56ab24c15b72a457069c5ea42fcfc640";
	public static String bannerStr19 = "f40a32a42ce18d2fbf83e2685543e940";
	public static String bannerStr20 = "512978037602bdd04b88c16c5f2c7c86";
	/**
	 * Starts as the four-letter string "null", not a null reference, so screens that read it
	 * before it is set display that word.
	 */
	public static String userName = "null";
	
    /**
     * Returns the MD5 digest of s as 32 lowercase hex characters; any exception, including a null
     * s throwing inside the try, is swallowed and gives an empty string.
     */
    public static final String md5(final String s) {
        final String MD5 = "md5";
        String hash = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // Uses the platform default charset, so non-ASCII input could hash differently where
            // that charset differs.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Each of the 16 digest bytes becomes exactly two hex digits; negative bytes print
                // as their unsigned value, so -1 gives "FF".
                hexString.append(String.format("%02X", messageDigest[i]));
            }        
            // Lowercased so results compare directly with the lowercase constants above.
            hash = hexString.toString().toLowerCase();
        } catch (Exception e) {
        }
        return hash;
    }
}
