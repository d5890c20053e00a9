package com.evnetec.cn.smarthomeclient;

/**
 * The type of act_main's aua field. Nothing creates or calls it, so it has no members.
 */
public class AutoUpdateApk {
}
