/*
 * An overlay that offers one of three message-based purchases chosen through setOption and sends
 * the message through SmsSender, which reports back to onResult. update() reads keys: one builds
 * the message for the option and starts sending, and the other closes the overlay. state 0 shows
 * the offer, 1 shows the sending text, and 3 shows a failure message for one second before
 * returning to 0. Option 1 needs targetCount successful sends, option 2 sets the game-over flag,
 * and option 3 adds 2000 to GameSettings.money.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Stage implements GameScreen
{
    private SmsSender sender;
    private int selectedOption;
    private AnimSprite sendButton;
    /**
     * Number of successful option-1 sends needed before the overlay closes.
     */
    private int targetCount = 2;
    private long stateStartTime;
    private int state;
    /**
     * One-based number of the next option-1 message. It is shown in the last sending line.
     */
    private int sentCount = 1;
    private String[] buyLines;
    private String[] sendingLines;
    private String[] deathLines;
    private AnimSprite nextButton;

    public Stage()
    {
        this.sender = new SmsSender(GameText.mode, GameText.smsPhoneNum);
        // Registers this screen so the sender's result arrives in onResult.
        this.sender.listener = this;
        // The configured message text is split across three lines at characters 10 and 20, so
        // smsMsg must be at least 20 characters long or substring throws.
        this.sendingLines = new String[]
        {
            "-\u6fc0\u6d3b\u6e38\u620f-", "\u8bf7\u652f\u6301\u6b63\u7248\u6e38\u620f,", "\u4f60\u53ea\u9700\u53d1\u90012\u6761\u77ed\u4fe1\u4fbf", "\u53ef\u6c38\u4e45\u4f7f\u7528\u672c\u6e38\u620f,", GameText.smsMsg.substring(0, 10), GameText.smsMsg.substring(10, 20), GameText.smsMsg.substring(20, GameText.smsMsg.length()), "\u73b0\u5728\u53d1\u9001\u7b2c"
        };
        this.buyLines = new String[]
        {
            "-\u8d2d\u4e70\u91d1\u5e01-", "\u60a8\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u4fbf\u53ef\u83b7\u5f97", "2000\u91d1\u5e01\u3002", GameText.smsMsg.substring(0, 10), GameText.smsMsg.substring(10, 20), GameText.smsMsg.substring(20, GameText.smsMsg.length())
        };
        this.deathLines = new String[]
        {
            "-\u6b7b\u4ea1\u590d\u6d3b-", "\u60f3\u4f53\u9a8c\u66f4\u591a\u7cbe\u5f69\u5267\u60c5", "\u548c\u8d85\u70ab\u6218\u6597\u5417\uff1f ", "\u4fbf\u53ef\u539f\u5730\u590d\u6d3b\u3002", GameText.smsMsg.substring(0, 10), GameText.smsMsg.substring(10, 20), GameText.smsMsg.substring(20, GameText.smsMsg.length())
        };
        this.sendButton = new AnimSprite(ResourceLoader.loadImage("/res/send.png"), 0, 2, 0);
        this.sendButton.frameY = 0;
        this.sendButton.setPosition(10, Screen.screenHeight - this.sendButton.getFrameHeight() - 10);
        this.nextButton = new AnimSprite(ResourceLoader.loadImage("/res/send.png"), 0, 2, 0);
        this.nextButton.frameY = 1;
        // Bottom-right button, placed using sendButton's height so both buttons sit on the same
        // line.
        this.nextButton.setPosition(Screen.screenWidth - this.nextButton.getFrameWidth() - 10, Screen.screenHeight - this.sendButton.getFrameHeight() - 10);
    }

    /** Handles key input: one key sends the message, the other closes the screen. */
    public final void update()
    {
        // Sending disables input and logic until onResult turns them back on. If selectedOption is
        // not 1 to 3, the sender's previous message is reused.
        if (!Screen.isKeyPressed(65536))
        {
            if (Screen.isKeyPressed(131072))
            {
                Screen.inputEnabled = false;
                Screen.paintEnabled = false;
                Screen.updateEnabled = false;
                // Closing the overlay with option 2 selected sets gameOver, just as a successful
                // option-2 send does.
                if (this.selectedOption == 2)
                {
                    GameSettings.gameOver = true;
                }

                GameSettings.cancelled = false;
                Screen.hideOverlay();
                this.state = 0;
                System.gc();
            }
        }
        else
        {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            switch (this.selectedOption)
            {
                case 1:
                    this.sender.message = GameText.buildSmsContent((byte)1);
                    break;
                case 2:
                    this.sender.message = GameText.buildSmsContent((byte)2);
                    break;
                case 3:
                    this.sender.message = GameText.buildSmsContent((byte)3);
            }

            GameSettings.isPaused = true;
            this.sender.sendAndNotify(this.selectedOption);
            this.state = 1;
        }
    }

    /** Renders the visual representation. */
    public final void render(Graphics canvas)
    {
        // Draws the lines for the current option and state, and in state 3 also times the return
        // to state 0.
        Screen.fillScreen(0);
        canvas.setColor(16777215);
        TextRenderer.setFontSize(Font.SIZE_SMALL);
        switch (this.state)
        {
            case 0:
                switch (this.selectedOption)
                {
                    case 1:
                        // The last sending line is rebuilt on every paint so it shows the current
                        // sentCount.
                        this.sendingLines[this.sendingLines.length - 1] = null;
                        this.sendingLines[this.sendingLines.length - 1] = "\u73b0\u5728\u53d1\u9001\u7b2c" + this.sentCount + "\u6761";
                        Screen.drawCenteredLines(canvas, this.sendingLines);
                        this.sendButton.render(canvas);
                        this.nextButton.render(canvas);
                        return;
                    case 2:
                        Screen.drawCenteredLines(canvas, this.deathLines);
                        this.sendButton.render(canvas);
                        this.nextButton.render(canvas);
                        return;
                    case 3:
                        Screen.drawCenteredLines(canvas, this.buyLines);
                        this.sendButton.render(canvas);
                        this.nextButton.render(canvas);
                        return;
                    default:
                        this.sendButton.render(canvas);
                        this.nextButton.render(canvas);
                        return;
                }
            // Falls through to the break below and then draws both buttons under the sending text.
            case 1:
                Screen.drawCenteredLines(canvas, new String[]
                {
                    "\u6b63\u5728\u53d1\u9001\u4e2d\u3002\u3002\u3002"
                });
            case 2:
            default:
                break;
            case 3:
                Screen.inputEnabled = false;
                Screen.drawCenteredLines(canvas, new String[]
                {
                    "\u53d1\u9001\u5931\u8d25\uff01"
                });
                // Input stays off for one second after a failure, counted from the stateStartTime
                // that onResult records.
                if (System.currentTimeMillis() - this.stateStartTime > 1000L)
                {
                    this.state = 0;
                    Screen.inputEnabled = true;
                }
        }

        this.sendButton.render(canvas);
        this.nextButton.render(canvas);
    }

    /** Called with the outcome of a send; applies the reward for the option or shows a failure message. */
    public final void onResult(boolean success, int option)
    {
        if (success)
        {
            switch (option)
            {
                case 1:
                    ++this.sentCount;
                    if (this.sentCount - 1 == this.targetCount)
                    {
                        Screen.inputEnabled = false;
                        Screen.paintEnabled = false;
                        Screen.updateEnabled = false;
                        GameSettings.hintOn = true;
                        GameSettings.saveOptions();
                        GameSettings.cancelled = false;
                        GameSettings.isPaused = false;
                        Screen.hideOverlay();
                        this.state = 0;
                        // Returning here skips the trailing lines; hideOverlay has already turned
                        // the three Screen flags set just above back on.
                        return;
                    }

                    GameSettings.isPaused = false;
                    GameSettings.saveOptions();
                    this.state = 0;
                    break;
                case 2:
                    Screen.inputEnabled = false;
                    Screen.paintEnabled = false;
                    Screen.updateEnabled = false;
                    GameSettings.lives = 1;
                    GameSettings.gameOver = true;
                    GameSettings.cancelled = false;
                    GameSettings.isPaused = false;
                    Screen.hideOverlay();
                    break;
                case 3:
                    Screen.inputEnabled = false;
                    Screen.paintEnabled = false;
                    Screen.updateEnabled = false;
                    GameSettings.money += 2000;
                    GameSettings.saveScoreData();
                    GameSettings.cancelled = false;
                    GameSettings.isPaused = false;
                    Screen.hideOverlay();
                    this.state = 0;
            }
        }
        else
        {
            // Failure keeps the overlay open and shows the failure text through render.
            this.state = 3;
            this.stateStartTime = System.currentTimeMillis();
        }

        // Runs after every outcome except option 1's final message, turning input, drawing and
        // logic back on, including for options 2 and 3 after their cases turn them off.
        GameSettings.isPaused = false;
        Screen.inputEnabled = true;
        Screen.paintEnabled = true;
        Screen.updateEnabled = true;
    }

    /** Selects which offer the screen shows and resets it to its first state. */
    public final void setOption(int option)
    {
        // Resetting state here clears any sending or failure display left from the previous use.
        this.selectedOption = option;
        this.state = 0;
    }
}
