package com.norvalia;

/**
 * The member level pair as the top-up and report screens read it; BasePage.onCreate copies it from
 * AppConstants.memberLevel and AppConstants.maxLevel.
 */
public class ModuleSettings {

    public static int memberLevel;
    public static int requiredLevel;
}
