/*
 * Builds the catalogue of plugins this package offers. Each call creates a new list, fills it with
 * one descriptor per plugin in a fixed order, and returns it, with no state shared between calls.
 * Each descriptor pairs a display name with the fully qualified plugin class and its configuration
 * activity, a kind (state condition, trigger condition or action), a version and a callback-data
 * flag. The class names are plain strings, so the compiler will not catch a rename or a typo. Each
 * string must be kept in step with the class it names, such as PowerConnectPlugin, whose
 * PLUGIN_VERSION of 1 matches its entry here.
 */
package com.intel.awareness.plugin;

import com.intel.awareness.AwareHub.Plugin.IPluginCollector;
import com.intel.awareness.AwareHub.Plugin.PluginDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the hub's collector contract with a single method that keeps no state, since the
 * class holds only the constant below; one instance can serve any number of calls.
 */
public class PluginsCollector implements IPluginCollector {
	/**
	 * Every descriptor gets this same package string, and every class name below starts with it,
	 * so moving the classes means changing both the constant and each string literal.
	 */
	private static final String PACKAGENAME = "com.intel.awareness.plugin";

	/**
	 * No input is read, so the result depends only on the code below; adding a plugin means adding
	 * one more construct-and-add pair before the return.
	 */
	@Override
	public List<PluginDescriptor> collectAllPlugins() {
		// A new list per call means a caller can change the list it gets back without affecting
		// later calls.
		List<PluginDescriptor> resList = new ArrayList<PluginDescriptor>();
		// Arguments are positional, ten in all. From entry to entry only the display name, plugin
		// class, configuration activity, kind, version and callback flag change, while the id,
		// package and both unused slots repeat.
		PluginDescriptor timePeriodPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"TimePeriod Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.TimePeriodPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.TimePeriodPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.STATE.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		// Entries are appended in construction order, so the returned list follows the order of
		// this method.
		resList.add(timePeriodPlugin);

		// Same argument layout as the commented entries: placeholder id, display name, package,
		// unused slot, plugin class, configuration activity, kind, unused slot, version, callback
		// flag.
		PluginDescriptor meetingContextStatusPlugin = new PluginDescriptor(
				-1,
				"Meeting Context State Plug-in",
				PACKAGENAME,
				null,
				"com.intel.awareness.plugin.MeetingContextPlugin",
				"com.intel.awareness.plugin.MeetingContextPluginConfigureActivity",
				PluginDescriptor.TYPE.CONDITION.STATE.VALUE,
				null,
				1,
				0
		);
		// Both this entry and the time period entry before it are state conditions at version 1
		// with no callback data.
		resList.add(meetingContextStatusPlugin);

		// This entry is an action rather than a condition, and it is the first in the list whose
		// last argument is 1, asking for data back in the callback.
		PluginDescriptor meetingWriterPlugin = new PluginDescriptor(
				-1,
				"Meeting Context Writer Plug-in",
				PACKAGENAME,
				null,
				"com.intel.awareness.plugin.MeetingContextWriterPlugin",
				"com.intel.awareness.plugin.MeetingContextWriterPluginConfigureActivity",
				PluginDescriptor.TYPE.ACTION.VALUE,
				null,
				1,
				1
		);
		resList.add(meetingWriterPlugin);

		// The configuration activity here is CalendarMeetingConfigureActivity, without the Plugin
		// infix that most others carry, so activity names cannot be derived from class names and
		// must be copied exactly.
		PluginDescriptor calendarPlugin = new PluginDescriptor(
				-1,
				"Calendar Meeting State Plug-in",
				PACKAGENAME,
				null,
				"com.intel.awareness.plugin.CalendarMeetingPlugin",
				"com.intel.awareness.plugin.CalendarMeetingConfigureActivity",
				PluginDescriptor.TYPE.CONDITION.STATE.VALUE,
				null,
				1,
				0
		);
		resList.add(calendarPlugin);

		// Versions vary by entry, 2 here against 1 in the entries above. Each is read from its own
		// literal, so changing one plugin's version touches only its own block.
		PluginDescriptor blueToothPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"BlueTooth Controller Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.BlueToothPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.BlueToothPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				2, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(blueToothPlugin);

		// An action with callback flag 1, like the meeting writer entry.
		PluginDescriptor phoneModifyPlugin = new PluginDescriptor(
				-1,
				"PhoneNumberModifier Plug-in",
				PACKAGENAME,
				null,
				"com.intel.awareness.plugin.PhoneNumberModifierPlugin",
				"com.intel.awareness.plugin.PhoneNumberModifierPluginConfigureActivity",
				PluginDescriptor.TYPE.ACTION.VALUE,
				null,
				2,
				1
		);
		resList.add(phoneModifyPlugin);

		// Another action asking for callback data. The gesture entry that follows is a trigger
		// condition with flag 0, so kind and flag are set independently.
		PluginDescriptor gesturePhonePlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"GesturePhoneController Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.GesturePhoneControllerPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.GesturePhoneControllerPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				2, // 表示插件的版本信息，与Fragment中的VersionCode一致
				1 //表示在CallBack时，需要返回数据
		);
		resList.add(gesturePhonePlugin);

		// The first trigger condition in the list, the same kind used by PowerConnectPlugin, a
		// TriggerBase subclass.
		PluginDescriptor gesturePlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"GestureFlick Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.GesturePlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.GesturePluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.TRIGGER.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(gesturePlugin);

		// Two entries share the Terminal prefix but differ in kind: this one is a trigger and the
		// next is a state condition, and each points to its own class and activity.
		PluginDescriptor terminalPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Terminal Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.TerminalPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.TerminalPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.TRIGGER.VALUE,
				null, // 长尾，目前暂未使用到
				2, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(terminalPlugin);

		PluginDescriptor terminalStatePlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Terminal State Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.TerminalStatePlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.TerminalStatePluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.STATE.VALUE,
				null, // 长尾，目前暂未使用到
				2, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(terminalStatePlugin);

		PluginDescriptor musicControllerPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Music Controller Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.MusicControllerPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.MusicControllerPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				2, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(musicControllerPlugin);

		// This entry is version 1 with callback flag 1, while the plain music controller above is
		// version 2 with flag 0. The two are separate plugins with separate classes.
		PluginDescriptor musicControllerSmartPlugin = new PluginDescriptor(
				-1,
				"Music Controller Smart Plug-in",
				PACKAGENAME,
				null,
				"com.intel.awareness.plugin.MusicControllerSmartPlugin",
				"com.intel.awareness.plugin.MusicControllerSmartPluginConfigureActivity",
				PluginDescriptor.TYPE.ACTION.VALUE,
				null,
				1,
				1
		);
		resList.add(musicControllerSmartPlugin);


		// The capitalised local name has no effect; only the values passed in reach the list.
		PluginDescriptor WifiPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Wifi Controller Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.WifiPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.WifiPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				2, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(WifiPlugin);

		// Version 91 is taken as written; nothing in this method limits the range of versions.
		PluginDescriptor timerPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Timer Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.TimerPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.TimerPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.TRIGGER.VALUE,
				null, // 长尾，目前暂未使用到
				91, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(timerPlugin);

		// Most actions, this one included, carry callback flag 0; only a few actions are set to 1
		// to ask for data back.
		PluginDescriptor airplaneModePlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Airplane Mode Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.AirplaneModePlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.AirplaneModePluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(airplaneModePlugin);

		// A trigger condition despite the name; the SMS sender further down is an action.
		PluginDescriptor smsPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Sms Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.SmsPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.SmsPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.TRIGGER.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(smsPlugin);

		// A state condition, distinct from the power connect trigger that follows: one uses the
		// STATE kind, the other TRIGGER.
		PluginDescriptor powerStatePlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Power State Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.PowerStatePlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.PowerStatePluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.STATE.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(powerStatePlugin);

		// The only entry at version 3; all others use 0, 1, 2 or 91.
		PluginDescriptor ttsPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"TTS Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.TTSPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.TTSPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				3, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(ttsPlugin);

		// Registered as a trigger condition at version 1, in line with PowerConnectPlugin
		// extending TriggerBase and declaring PLUGIN_VERSION 1. Changing only one side leaves them
		// out of step.
		PluginDescriptor powerConnectPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Power Connect Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.PowerConnectPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.PowerConnectPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.TRIGGER.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(powerConnectPlugin);

		PluginDescriptor wallpaperPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Wallpaper Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.WallpaperPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.WallpaperPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				2, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(wallpaperPlugin);

		PluginDescriptor vibratePlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Vibrate Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.VibratePlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.VibratePluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				2, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(vibratePlugin);

		PluginDescriptor silentModePlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Silent Mode Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.SilentModePlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.SilentModePluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(silentModePlugin);

		// The activity here is NotiReminderPluginConfigureActivity, a shortened form of the class
		// name, so this activity string must also be copied rather than derived. The version is 0.
		PluginDescriptor NotificationReminder = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Notification Reminder Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.NotificationReminderPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.NotiReminderPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				0, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(NotificationReminder);

		// The display name is Activity Plug-in and the class is ActivityPlugin. Its kind is a
		// state condition, like the foreground activity entry at the end.
		PluginDescriptor ActivityPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Activity Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.ActivityPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.ActivityPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.STATE.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(ActivityPlugin);

		PluginDescriptor AudioClassifierPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Audio Classifier Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.AudioClassifierPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.AudioClassifierPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.STATE.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(AudioClassifierPlugin);

		PluginDescriptor RingerAlertPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Ringer Alert Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.RingerAlertPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.RingerAlertPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(RingerAlertPlugin);

		PluginDescriptor PhoneStatePlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Phone State Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.PhoneStatePlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.PhoneStatePluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.STATE.VALUE,
				null, // 长尾，目前暂未使用到
				0, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(PhoneStatePlugin);

		PluginDescriptor SpeakerControllerPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Speaker Controller Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.SpeakerControllerPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.SpeakerControllerPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(SpeakerControllerPlugin);

		PluginDescriptor ScreenStatePlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Screen State Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.ScreenStatePlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.ScreenStatePluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.STATE.VALUE,
				null, // 长尾，目前暂未使用到
				2, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(ScreenStatePlugin);

		// A trigger condition, unlike the screen state entry before it, which is a state
		// condition.
		PluginDescriptor ProximityPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Proximity Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.ProximityPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.ProximityPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.TRIGGER.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(ProximityPlugin);

		PluginDescriptor PhoneControllerPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Phone Controller Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.PhoneControllerPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.PhoneControllerPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(PhoneControllerPlugin);

		PluginDescriptor UnlockerPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Unlocker Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.UnlockerPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.UnlockerPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				0, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(UnlockerPlugin);

		PluginDescriptor AppLauncherPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"App Launcher Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.AppLauncherPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.AppLauncherPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(AppLauncherPlugin);

		// Place action and place condition further down both request callback data, one as an
		// action and one as a trigger condition.
		PluginDescriptor PlaceActionPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Place Action Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.PlaceActionPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.PlaceActionPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				0, // 表示插件的版本信息，与Fragment中的VersionCode一致
				1 //表示在CallBack时，需要返回数据
		);
		resList.add(PlaceActionPlugin);

		// The sleeping context writer and its state counterpart below follow the same pattern as
		// the meeting pair at the top: a writer action with callback flag 1 and a state condition
		// with flag 0.
		PluginDescriptor SleepingContextWriterPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Sleeping Context Writer Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.SleepingContextWriterPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.SleepingContextWriterPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				1 //表示在CallBack时，需要返回数据
		);
		resList.add(SleepingContextWriterPlugin);

		// The only condition entry in this list whose callback flag is 1.
		PluginDescriptor PlaceConditionPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Place Condition Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.PlaceConditionPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.PlaceConditionPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.TRIGGER.VALUE,
				null, // 长尾，目前暂未使用到
				0, // 表示插件的版本信息，与Fragment中的VersionCode一致
				1 //表示在CallBack时，需要返回数据
		);
		resList.add(PlaceConditionPlugin);

		// The activity is SleepingContextConditionConfigureActivity, again without the Plugin
		// infix used by most entries.
		PluginDescriptor SleepingContextConditionPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Sleeping Context State Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.SleepingContextConditionPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.SleepingContextConditionConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.STATE.VALUE,
				null, // 长尾，目前暂未使用到
				1, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(SleepingContextConditionPlugin);

		// Sms Plug-in above is a trigger condition while this SMS Sender is an action. The display
		// names look alike, but the classes and kinds differ.
		PluginDescriptor SMSSenderPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"SMS Sender Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.SMSSenderPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.SMSSenderPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.ACTION.VALUE,
				null, // 长尾，目前暂未使用到
				0, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(SMSSenderPlugin);

		// Last entry; new plugins added after it appear at the end of the returned list.
		PluginDescriptor ForegroundActivityPlugin = new PluginDescriptor(
				-1, // 表示需要全局唯一的ID，这里，我们设为-1，在数据经DataProvider层时，会为其分配ID
				"Foreground Activity Plug-in", // 表示插件的友好名（显示给最终用户）。这个友好名可以重复，不影响功能
				PACKAGENAME, // 表示Plugin所属的包
				null, // 长尾，目前暂未使用到
				"com.intel.awareness.plugin.ForegroundActivityPlugin", // 插件的Class名，需全称
				"com.intel.awareness.plugin.ForegroundActivityPluginConfigureActivity", // 插件参数配置界面的Activity类名，需全称
				PluginDescriptor.TYPE.CONDITION.STATE.VALUE,
				null, // 长尾，目前暂未使用到
				0, // 表示插件的版本信息，与Fragment中的VersionCode一致
				0 //表示在CallBack时，不需要返回数据
		);
		resList.add(ForegroundActivityPlugin);

		// The list is returned as built. It always holds every entry above, and nothing checks
		// names or classes for duplicates.
		return resList;
	}

}
