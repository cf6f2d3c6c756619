package main;

import app.ui.GameCallback;
import app.ui.LaunchWrapper;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MenuLayout;
import unnamed.BaseCanvas;
import unnamed.GameCanvas;

/**
 * Builds the locale list and name ids from application properties, then hands the display to the
 * game canvas.
 */
public class GameMIDlet extends MIDlet implements GameCallback
{
	private BaseCanvas canvas;
	public static GameMIDlet instance = null;
	public static boolean apacChange = false;
	public static boolean clientLogoEnabled;
	private static Vector locales;

	//for dynamic locale ids
	private static int[] localeIds;

	public static int[] localeNameIds;
	public static String locale;

	public static String appName;

	public static String appVersion;
	public static boolean ingameThemeSound = false;
	private static boolean started;

	/*
	 * Common MIDlet
	 */
	public final void start()
	{

		// Only the first call builds state. Later calls just resume the canvas.
		if(canvas == null)
		{
			locale = null;

			canvas = new GameCanvas(this);

			Vector v = new Vector();


			// Reads through the static instance, so setup() must already have run or this throws
			// NullPointerException.
			String locales = instance.getAppProperty("Locales");
			if(locales == null)
				locales = instance.getAppProperty("Glu-Locale");

			// Create a list of locales.
			if(locales == null)
			{
				// No list: default to en-GB.
				v.addElement("en-GB");
			}
			else if(locales.toLowerCase().equals("multi"))
			{
				// Add current locales.
				v.addElement("en");
				v.addElement("fr");
				v.addElement("it");
				v.addElement("de");
				v.addElement("es");	          // Spanish from Europe
				v.addElement("ptbr");  // Portuguese from Brazil
			}
			else
			{
				int pos;
				String token;

				// Split the comma-separated list and add each trimmed token.
				do
				{
					// Example: "en, fr" yields "en" then "fr". Each token is trimmed and added
					// even when it is empty.
					pos = locales.indexOf(",");
					if(pos < 0)
						token = locales.substring(0).trim();
					else
						token = locales.substring(0, pos).trim();
					v.addElement(token);
					if(pos >= 0)
						locales = locales.substring(pos + 1);
				}
				while(pos >= 0);
			}

			GameMIDlet.locales = v;
			// localeIds must be sized before buildLocaleNameIds writes into it.
			localeIds = new int[v.size()];

			localeNameIds = buildLocaleNameIds();
			// With exactly one locale it is chosen here, and IntroScreen then skips the language
			// menu.
			if(GameMIDlet.locales.size() == 1 && locale == null)
				locale = (String) GameMIDlet.locales.elementAt(0);

			// An appName set earlier is kept.
			if(appName == null)
				appName = instance.getAppProperty("MIDlet-Name");

			appVersion = instance.getAppProperty("MIDlet-Version");

			getAppProperty("MIDlet-Version");

			String value = instance.getAppProperty("ClientLogoEnable");
			if(null != value && value.equals("true"))
			{
				clientLogoEnabled = true;
			}
			else
			{
				clientLogoEnabled = false;
			}

			String str = instance.getAppProperty("CheatEnable");

			value = instance.getAppProperty("ApacChange");

			if(null != value && value.equals("true"))
			{
				apacChange = true;
			}
			else
			{
				apacChange = false;
			}
			if(null != str)
			{
				str.equals("true");
			}

			str = instance.getAppProperty("IngameThemeSound");
			if(null != str && str.equals("true"))
			{
				ingameThemeSound = true;
			}
			else
			{
				ingameThemeSound = false;
			}

			MenuLayout r = new MenuLayout();

			Display.getDisplay(this).setCurrent(canvas);

		}
		else
		{
			canvas.showNotify();
		}

	}


	public static GameMIDlet getInstance()
	{
		return instance;
	}


	/**
	 * Result is index-aligned with locales. Unrecognised codes leave name id and locale id at 0.
	 */
	private static int[] buildLocaleNameIds()
	{
		// Maps each locale to the text id of its name and its locale ID.

		int[] nameIds = new int[GameMIDlet.locales.size()];
		for(int i = 0; i < GameMIDlet.locales.size(); i++)
		{
			String code = (String) GameMIDlet.locales.elementAt(i);
			if(code.equals("en-GB") || code.equals("en"))
			{
				nameIds[i] = 61;
				localeIds[i] = 67;
			}
			else if(code.equals("fr-FR") || code.equals("fr"))
			{
				nameIds[i] = 62;
				localeIds[i] = 68;
			}
			else if(code.equals("it-IT") || code.equals("it"))
			{
				nameIds[i] = 63;
				localeIds[i] = 69;
			}
			else if(code.equals("de-DE") || code.equals("de"))
			{
				nameIds[i] = 64;
				localeIds[i] = 70;
			}
			else if(code.equals("es-ES") || code.equals("es"))
			{
				nameIds[i] = 65;
				localeIds[i] = 71;
			}
			else if(code.equals("ptbr-PTBR") || code.equals("ptbr"))
			{
				nameIds[i] = 66;
				localeIds[i] = 72;
			}
		}

		return nameIds;
	}


	/**
	 * Maps a locale's name id to its text resource id. Ids not listed, including 0, fall back to
	 * 1024, the id used for en. idx must be within localeNameIds.
	 */
	public static int getLocaleResId(int idx)
	{
		int resid = 1024;
		if(localeNameIds[idx] == 61)
			resid = 1024;
		else if(localeNameIds[idx] == 62)
			resid = 1025;
		else if(localeNameIds[idx] == 65)
			resid = 1029;
		else if(localeNameIds[idx] == 64)
			resid = 1026;
		else if(localeNameIds[idx] == 63)
			resid = 1027;
		else if(localeNameIds[idx] == 66)
			resid = 1028;
		return resid;
	}


	/*
	 * GameCallback
	 */

	public final void setup()
	{
		// start() reads instance, so this must be called first.
		GameMIDlet.instance = this;
	}



	/*
	 * MIDlet-overloaded
	 */

	public void startApp()
	{
		// Before launch completes, only the first startApp creates the wrapper. started stops a
		// resume from creating a second one.
		if(!LaunchWrapper.launched)
		{
			if(started)
			{
				return;
			}
			started = true;
			LaunchWrapper launcher = new LaunchWrapper(this,"0","http://portal.example/index.php/wrapper/glog","YOUR_APP_ID");

		}
		else
		{
			start();
		}
	}


	public void pauseApp()
	{
		// Does nothing before launch, when no canvas has been created.
		if(!LaunchWrapper.launched)  return;
		canvas.hideNotify();
	}


	public void destroyApp(boolean unconditional)
	{
		// Does nothing before start() has created the canvas.
		if(canvas == null)  return;
		canvas.handleCommand(3);
	}
}
