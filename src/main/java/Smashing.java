/*
 * Runs as the MIDlet that creates the game canvas, music player, score store and three input
 * forms, then hands control to the canvas at start-up. Menu choices from the canvas arrive through
 * select and selectsubmenu. Those choices and the form commands in commandAction move between
 * screens by calling game.setScreen and display.setCurrent, and usually also set the static
 * screenState. Submitting the registration form starts a worker thread on run, which opens a
 * Connection and then logs in or reconnects. submitpassword maps a typed password to a starting
 * level. destroyApp writes the highest level reached back to the store.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Smashing extends MIDlet implements CommandListener, Runnable
{
    public Display display;

    // Game canvas
    public GameCanvas game;
    /**
     * Stays null when HighScoreStore.getInstance throws in the constructor, because that exception
     * is only printed.
     */
    public HighScoreStore prefs;
    public MusicPlayer soundPlayer;

    public String nickName;

    public boolean soundActive;

    /****** SOME NEW CONTROLS *******/
    public Form nameForm;

    public Form passwordForm;
    public TextField nameField;
    public TextField passwordField;
    public Command submitCommand;
    public Command cancelCommand;
    /**
     * Static, so there is one value for the class. It is usually set next to a matching
     * game.setScreen call, but select(4) sets it to 10 while showing screen 8, and a password miss
     * sets it to 5 without calling setScreen.
     */
    public static byte screenState;
    public String lowerCasePassword;
    public boolean wrongPassword;
    public boolean passwordMatched;
    /**
     * Index i unlocks level i + 1, so the 50 entries cover levels 1 to 50. Typed input is
     * lower-cased before comparison, so an entry can only match if it is all lowercase. Each entry
     * also has to fit the 10-character passwordField and avoid the characters that checkName
     * rejects.
     */
    public String levelPasswords[] = new String[]
    {
        "smasher","breakout", "flames", "jewels", "zed", "oop oop", "kefrens", "mb", "frame", "boom", "invade", "ww", "raf", "wings", "castle", "tube", "magic", "fence", "lift", "ufo", "pompeii", "maypole", "rob", "fing", "cluster", "bricks", "magnets", "floppy", "brolly", "tennis", "zen", "sverige", "feng shui", "bomb", "zed house", "cage", "igloo", "reaction", "lurve", "bira", "nana", "savage", "engerlund", "totebo", "pong", "bore", "catch", "geegee", "coppertop", "fulltime"
    };
    /**
     * A new thread is created on every valid registration submit, and each one runs this object's
     * run method.
     */
    public Thread worker;
    /**
     * Chooses where run takes the account name from: false uses GameCanvas.loadNickName with
     * counter 0, and true uses prefs.userName with counter 1.
     */
    public boolean secondTime;
    /**
     * When true after a successful connect, run calls reconnect instead of login and then clears
     * the flag.
     */
    public boolean retryPending;

    public Form registrationForm;
    public Connection connection = null;
    public Command registerCommand;
    public TextField userNameField;
    /**
     * select(1) resets this to 0, and the cancel command only acts once it reaches 25.
     */
    public int attempts = 0;

    public boolean passwordPrompted;

    /**
     * The canvas has to exist before connection is copied from it and before game.initialize runs.
     * The constructor ends by showing the canvas with screenState 11.
     */
    public Smashing()
    {
        //Allocating Memory for the sound player
        soundPlayer = new MusicPlayer(this);

        display = Display.getDisplay(this);
        try
        {
            prefs = HighScoreStore.getInstance(this);
        }
        catch (Exception e)
        {
            System.out.println("Error in prefs" + e);
        }
        //Allocating Memory GamePlay

        game = new GameCanvas(this);

        //Allocating Memory for commands
        submitCommand = new Command("Submit", Command.OK, 1);
        // Both commands use type OK, so only their priorities (1 and 2) decide their order on the
        // forms.
        cancelCommand = new Command("Cancel", Command.OK, 2);
        // This is a separate object with the same label as submitCommand, and commandAction tells
        // the two apart by identity.
        registerCommand = new Command("Submit", Command.OK, 1);

        nameForm = new Form("");
        nameForm.addCommand(submitCommand);
        nameForm.addCommand(cancelCommand);
        nameForm.setCommandListener(this);
        nameForm.append("Enter Your Name");
        passwordForm = new Form("");
        passwordForm.addCommand(submitCommand);
        passwordForm.addCommand(cancelCommand);
        passwordForm.setCommandListener(this);
        passwordForm.append("Enter Password");

        // The name is limited to 8 characters and the password to 10.
        nameField = new TextField("", "", 8, TextField.ANY);
        passwordField = new TextField("", "", 10, TextField.ANY);
        passwordForm.append(passwordField);
        // Prefilled with levelPasswords[0], so submitting unchanged starts level 1.
        passwordField.setString("smasher");


        nameForm.append(nameField);
        connection = game.connection;
        registrationForm = new Form("Registration Form");
        registrationForm.append("User Name");
        userNameField = new TextField("", "guest", 10, TextField.ANY);
        registrationForm.append(userNameField);
        registrationForm.addCommand(registerCommand);
        registrationForm.setCommandListener(this);
        game.initialize();
        screenState = 11;
        display.setCurrent(game);
    }

    public void startApp() throws MIDletStateChangeException
    {
    }

    public void pauseApp()
    {
    }

    /**
     * The highest level is copied into prefs before saving. Any exception, including one from a
     * null prefs, is caught and only printed. Because stopsounds comes after save, it is skipped
     * when saving fails.
     */
    public void destroyApp(boolean unconditional)
    {
        try
        {
            prefs.highestLevel = game.highestLevel;
            prefs.save();
            stopsounds();
        }
        catch (Exception e)
        {
            System.out.println("Error in save");
        }
    }

    public void submit()
    {
        Calendar c = Calendar.getInstance();
        byte day, month;
        int year;
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added. The string has no zero padding, so day 5 of
        // month index 2 becomes "5/3/" followed by the year.
        month = (byte)(c.get(Calendar.MONTH) + 1);
        day = (byte)c.get(Calendar.DAY_OF_MONTH);
        String dateString = day + "/" + month + "/" + year;
        prefs.addScore(dateString, game.score);
        game.recordDate(dateString);
        screenState = 15;
        // Track 0 restarts only when highestLevel is non-zero.
        if (game.highestLevel != 0)
        {
            startSound((byte) 0);
        }
    }

    /**
     * The nickname comes from the registration field, and a blank one falls back to the stored
     * name. Exceptions in the first block are swallowed, which leaves connection as whatever it
     * was before. If connect returns false, only a message is printed. An exception during
     * connect, login or reconnect goes to connection.handleFailure.
     */
    public void run()
    {
        nickName = userNameField.getString().trim();
        String name = "";
        int counter = 0;
        try
        {
            if (!secondTime) //First time
            {
                name = GameCanvas.loadNickName();// This is needed at the first time
                counter = 0;
            }
            else //Second time
            {
                name = prefs.userName; //For second time directly from the preference file
                counter = 1;
            }
            System.out.println("nickName " + nickName);
            if (nickName == null || nickName.equals(""))
            {
                nickName = name;
            }
            connection = new Connection(this);
        }
        catch (Exception f)
        {
        }
        try
        {
            if (connection.connect(name, "SMASHING", nickName, counter))
            {
                if (retryPending)
                {
                    connection.reconnect();
                    retryPending = false;
                }
                else
                {
                    connection.login(name);
                }
            }
            else
            {
                System.out.println("setConnectionFailed --- secondTime = " + secondTime);
            }
        }
        catch (Exception e)
        {
            System.out.println("setConnectionFailed ---Exception secondTime = " + secondTime);
            connection.handleFailure();
        }
    } //run

    /**
     * An empty string does nothing. Every entry checked before a match runs the miss branch, so
     * "flames" visits indexes 0 and 1 as misses and then matches at index 2, starting level 3. A
     * password that matches nothing leaves screenState 5 and wrongPassword true. passwordMatched
     * is not cleared here; select(1) clears it before the form is shown.
     */
    public void submitpassword(String password)
    {
        if (!password.equals(""))

        {
            lowerCasePassword = password.toLowerCase();
            int i;
            for (i = 0; i < levelPasswords.length; i++)
            {
                if (levelPasswords[i].equals(lowerCasePassword))
                {
                    passwordMatched = true;
                    // Level is the 1-based position in levelPasswords.
                    game.currentLevel = i + 1;
                }
                if (passwordMatched)
                {
                    if (game.highestLevel != 0) // Check whether reached level 1 or not
                    {
                        stopsounds();
                        deallocate();
                    }
                    game.levelStarted = true;
                    wrongPassword = false;
                    // The game is reset before startLevel builds the chosen level, and loaded is
                    // set only after the level has started.
                    GameCanvas.resetGame();
                    game.startLevel();
                    game.loaded = true;
                    game.clearSprites();
                    game.setScreen(6);
                    screenState = 6;
                    display.setCurrent(game);
                    break;
                }
                else
                {
                    screenState = 5;
                    wrongPassword = true;
                    display.setCurrent(game);
                }
            }

        }
    }

    // CHECK ENTERD NAME VALIDATION ***
    public boolean checkName(String name)
    {
        // Returns true as soon as any character falls in the range '+' to ':', which covers '+',
        // ',', '-', '.', '/', the digits and ':'. For example, "ab3" gives true, while "abc" and
        // "" give false.
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            char d = chars[i];
            if (d >= '+' && d <= ':') //No numeric data allowed
            {
                return true;
            }
        }
        return false;
    }

public void commandAction(Command c, Displayable s)
{
    // Commands raised on the canvas are not handled here.
    if (s == game)
    {
        return;
    }
    else if (c == submitCommand && s == nameForm)
    {
        String input = nameField.getString();
        // A non-blank name without rejected characters only passes validation; nothing further
        // happens in this branch.
        if (!input.trim().equals(""))
        {
            if (checkName(input))
            {
                Alert alert = new Alert("Alert", "Numeric values are not Allowed.", null, AlertType.WARNING);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
            }
        }
        else
        {
            Alert alert = new Alert("Alert", "Your Name is blank.", null, AlertType.WARNING);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        } //else
    } //if
    else if (c == submitCommand && s == passwordForm)

    {
        String input = passwordField.getString();
        if (input.trim().equals("")) //Blank password
        {
            Alert alert = new Alert("Alert", "Your Name is blank.", null, AlertType.WARNING);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }
        else
        {
            // The check runs on the untrimmed input, and the same untrimmed text goes to
            // submitpassword, where any surrounding spaces stay part of the comparison.
            if (!checkName(input)) //Valid password
            {
                submitpassword(input);
            } //if
            else //No numeric values allowed
            {
                Alert alert = new Alert("Alert", "Numeric values are not Allowed.", null, AlertType.WARNING);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
            }
        }
    }
    else if (c == cancelCommand && attempts >= 25)
    {
        game.clearSprites();
        game.setScreen(5);
        screenState = 5;
        display.setCurrent(game);
        if (soundActive)
        {
            stopsounds();
            deallocate();
            startSound((byte) 0);
        }
    }
    else if (c == registerCommand && s == registrationForm)
    {
        // Only the unregistered path clears sprites and calls setScreen(17). repaint followed by
        // serviceRepaints draws the canvas before the worker thread starts on the connection.
        stopsounds();
        String input = userNameField.getString();
        if (input.trim().equals("")) //Blank Username
        {
            Alert alert = new Alert("Alert", "Your Name is blank.", null, AlertType.WARNING);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }
        else
        {
            if (checkName(input)) //Illegal Username
            {
                Alert alert = new Alert("Alert", "Numeric values are not Allowed.", null, AlertType.WARNING);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
            }
            else
            {
                // run reads this field again, so trimming here and there gives the same value.
                nickName = userNameField.getString().trim();
                if (!prefs.isRegistered()) //If not registered
                {
                    stopsounds();
                    secondTime = false;
                    game.clearSprites();
                    game.setScreen(17);
                    screenState = 17;
                    display.setCurrent(game);
                    game.repaint();
                    game.serviceRepaints();
                    worker = new Thread(this);
                    worker.start();
                }
                else //If registered
                {
                    stopsounds();
                    secondTime = true;
                    screenState = 17;
                    display.setCurrent(game);
                    game.repaint();
                    game.serviceRepaints();
                    worker = new Thread(this);
                    worker.start();
                }
            } //else userNameField
        } //else userNameField
    } //if regCommand
}

public void startSound(byte n)
{
    soundPlayer.play(n);
}

public void stopsounds()
{
    soundPlayer.stop();
}

public void deallocate()
{

}

/**
 * The options are 0 for a new game from level 1, 1 for the password form, 3 for instructions, 4
 * for test.txt, 5 for screen 13 and 7 for the controls help. Option 2 and any other number change
 * nothing.
 */
public void select(int optionNum)
{
    if (optionNum == 0)
    {
        GameCanvas.resetGame();
        game.clearSprites();
        game.currentLevel = 1;
        game.startLevel();
        game.setScreen(6);
        screenState = 6;
        game.loaded = true;
        if (game.highestLevel != 0) // Check whether reached level 1 or not
        {
            stopsounds();
            deallocate();
        }
    }
    else if (optionNum == 1)
    {
        passwordMatched = false;
        // passwordMatched is cleared before the form is shown so that a match from an earlier
        // attempt does not carry over.
        display.setCurrent(passwordForm);
        attempts = 0;
        passwordPrompted = true;
        if (game.highestLevel != 0) // Check whether reached level 1 or not
        {
            stopsounds();
            deallocate();
        }
    }
    else if (optionNum == 3)
    {
        game.loadFile("instructions.txt", 215, 250, 5, " ", false, 4);
        game.clearSprites();
        game.setScreen(8);
        screenState = 8;
    }
    else if (optionNum == 4)
    {
        game.clearSprites();
        game.setScreen(8);
        // Here loadFile runs after setScreen, which is the opposite of the order used in option 3.
        game.loadFile("test.txt", 215, 250, 5, " ", false, 4);
        screenState = 10;
    }
    else if (optionNum == 5)
    {
        game.clearSprites();
        game.setScreen(13);
        screenState = 13;
    }
    else if (optionNum == 2)
    {         // Not used.
    }
    else if (optionNum == 7)
    {
        game.showHelp = true;
        game.clearSprites();
        game.setScreen(5);
        screenState = 5;
        game.repaint(); // for controls screen
    }
}


/**
 * This method only sets display flags on the canvas; option 0 is the only one that also sets
 * screenState. Numbers other than 0 to 2 are ignored.
 */
public void selectsubmenu(int optionNum)
{
    if (optionNum == 0)
    {
        game.showMenu = false;
        game.showHighScores = true;
        screenState = 6;
        //goto play
    }
    else if (optionNum == 1)
    {
        game.showMenu = false;
        game.showOptions = true;
    }
    else if (optionNum == 2)
    { //controls screen
        game.showMenu = false;
        game.showHelp = true;
    }
}
}
