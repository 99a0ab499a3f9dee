package com.dalvatix.firebaseandadsutils

/**
 * One entry of the remote "more apps" list: its name, the package or link that a tap opens, and
 * its logo URL.
 */
class MoreAppsModel(var appName: String, var appPackage: String, var appLogo: String)
