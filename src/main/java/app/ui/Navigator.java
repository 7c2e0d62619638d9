/*
 * Controls playback of a media resource from a themed control strip and keeps a video overlay
 * aligned with another component. The constructor builds a SeekBar and, optionally, two seek
 * buttons, then applies the theme; setTheme assigns skins and swaps the button images for
 * right-to-left layouts. The player and videoControl fields hold the playback state, which the
 * SeekBar reads for painting and input. Layout message 8 positions the children, and messages 15
 * and 10 release the player.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import belvovik.AmuzeshAshpaziV1;

public class Navigator extends UiComponent {
    static final String logTag = Navigator.class.getName();
    /**
     * Null when nothing is loaded; stop() closes the player and resets it to null together with
     * videoControl.
     */
    Player player;
    VideoControl videoControl;
    UrlResource mediaSource;
    private CheckBox prevButton;
    private CheckBox nextButton;
    public String videoThemeKey = "MEDIAPLAYER";
    public String processThemeKey = "MEDIAPLAYER-PROCESS";
    public String fillThemeKey = "MEDIAPLAYER-PROCESS-FILL";
    /**
     * normalStyle and pressedStyle select the SeekBar's unfocused and focused skins in setTheme.
     */
    public String normalStyle;
    public String pressedStyle;
    AppCanvas screen;
    /**
     * The video overlay is sized and placed to match this component's absolute screen rectangle.
     */
    private UiComponent videoArea;
    private Skin fillImage;
    private Skin normalBorder;
    private Skin focusBorder;
    private SeekBar progressBar;

    /**
     * With hasButtons the children are added in the order bar, rewind, forward; without it only
     * the bar exists, and nextButton and prevButton stay null, which later uses check.
     */
    public Navigator(UrlResource source, UiComponent videoArea, AppCanvas screen,
            boolean hasButtons) {
        super();
        this.mediaSource = source;
        this.videoArea = videoArea;
        this.screen = screen;

        this.progressBar = new SeekBar();
        addChild(this.progressBar);

        if (hasButtons) {
            this.nextButton = new RewindButton(this);
            this.nextButton.addListener(new SeekBackListener(this));
            addChild(this.nextButton);

            this.prevButton = new ForwardButton(this);
            this.prevButton.addListener(new SeekForwardListener(this));
            addChild(this.prevButton);
        }
        setFocusable(true);
        applyTheme(true);

    }

    @Override
    public void setTheme(ThemeLoader theme) {
        setBorder(theme.getBorder(videoThemeKey, true));
        this.fillImage = theme.getBorder(fillThemeKey, true);
        this.normalBorder = theme.getBorder(normalStyle, false);
        this.focusBorder = theme.getBorder(pressedStyle, false);
        progressBar.setBorder(theme.getBorder(processThemeKey, true));
        if (nextButton != null) {
            // In left-to-right layouts the two buttons trade skins, so nextButton, laid out at the
            // left end, shows the PREV images there and the NEXT images in right-to-left layouts.
            if (isRightToLeft()) {
                nextButton.buttonStyle = "MEDIAPLAYER-NEXT-NORMAL";
                nextButton.buttonClickStyle = "MEDIAPLAYER-NEXT-DOWN";
                prevButton.buttonStyle = "MEDIAPLAYER-PREV-NORMAL";
                prevButton.buttonClickStyle = "MEDIAPLAYER-PREV-DOWN";
            } else {
                prevButton.buttonStyle = "MEDIAPLAYER-NEXT-NORMAL";
                prevButton.buttonClickStyle = "MEDIAPLAYER-NEXT-DOWN";
                nextButton.buttonStyle = "MEDIAPLAYER-PREV-NORMAL";
                nextButton.buttonClickStyle = "MEDIAPLAYER-PREV-DOWN";
            }
            nextButton.applyTheme();
            prevButton.applyTheme();
        }

        super.setTheme(theme);
    }

    /**
     * Hands the start to a new MediaStarter thread and returns without waiting for it.
     */
    public synchronized void startPlayback() {
        new MediaStarter(this).start();
    }

    /**
     * Sums the x and y offsets of the component and each ancestor up to the root; width and height
     * are read before the loop because component is reassigned to its parents.
     */
    private Rectangle absoluteBounds(UiComponent component) {
        // figure out absolute screen position:
        int x = 0;
        int y = 0;
        final int width = component.getWidth();
        final int height = component.getHeight();
        do {
            x += component.getX();
            y += component.getY();
            component = component.getParent();
        } while (component != null);
        return new Rectangle(x, y, width, height);
    }

    /**
     * Media time is in microseconds, so 100 s (100,000,000) gives 5, while anything below 80 s
     * yields the minimum of 3.
     */
    final int getSeekStep() {
        final int seekStep;
        if (player == null || player.getMediaTime() == Player.TIME_UNKNOWN) {
            seekStep = 3;
        } else {
            // seek step is the current media time in seconds divided by 20, at least 3:
            seekStep = (int) Math
                    .max(player.getMediaTime() / (20 * 1000 * 1000), 3);
        }
        return seekStep;
    }

    /**
     * Stops the player but keeps it open, so a later start resumes from the same media time;
     * stop() instead closes and discards it.
     */
    public synchronized void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (MediaException e) {
            Log.error(logTag, null, e);
        }
    }

    /**
     * If stop or close throws, the failure is only logged and player keeps its old reference.
     */
    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
                player.close();
                player = null;
                videoControl = null;
                repaint();
            } catch (Exception e) {
                Log.error(logTag, null, e);
            }
        }
    }

    /**
     * True only with a player in the STARTED state; a stopped but open player counts as not
     * playing.
     */
    public synchronized boolean isPlaying() {
        return this.player != null && this.player.getState() == Player.STARTED;
    }

    /**
     * Converts seconds to microseconds and clamps the target to 0..duration; at 5 s, seekBy(-10)
     * lands on 0, and a seek past the end lands on the duration. Nothing happens unless playing
     * with a positive duration.
     */
    public void seekBy(int seconds) throws MediaException {
        if (isPlaying() && this.player.getDuration() > 0) {
            long nextMediaTime = Math.max(0, this.player.getMediaTime()
                    + (1000 * 1000) * seconds);
            nextMediaTime = Math.min(nextMediaTime, this.player.getDuration());
            // The player is stopped around setMediaTime and started again afterwards.
            if (isPlaying()) {
                this.player.stop();
                this.player.setMediaTime(nextMediaTime);
                this.player.start();
            } else {
                this.player.setMediaTime(nextMediaTime);
            }
        }
    }

    /**
     * Runs the same layout as message 8 before moving the video overlay, so both reflect the
     * current size.
     */
    public void refreshLayout() {
        onEvent(8, null);
        updateVideoBounds();
    }

    public void updateVideoBounds() {
        if (this.videoControl != null) {
            try {
                Rectangle bounds = this.absoluteBounds(this.videoArea);
                this.videoControl.setDisplayLocation(bounds.getX(),
                        bounds.getY());
                this.videoControl.setDisplaySize(bounds.getWidth(),
                        bounds.getHeight());
            } catch (MediaException e) {
                Log.error(logTag, null, e);
            }
            // The overlay is hidden while the whole canvas is repainted and flushed, then shown
            // again at its new bounds.
            this.videoControl.setVisible(false);
            this.screen.repaintAll();
            this.screen.flushRepaints();
            this.videoControl.setVisible(true);
        }
    }

    /**
     * Matching ignores case and first removes a trailing .mjf, so "Clip.MP3.mjf" yields audio/mp3;
     * .midi and .mid both map to audio/midi, and any other ending yields null.
     */
    final String getMimeType(String url) {
        url = url.toLowerCase();
        if (url.endsWith(".mjf")) {
            url = url.substring(0, url.length() - 4);
        }
        return url.endsWith(".wav") ? "audio/x-wav" : url.endsWith(".amr") ? "audio/amr" : url
                .endsWith(".mp3") ? "audio/mp3" : url.endsWith(".au") ? "audio/basic" : url
                .endsWith(".midi") || url.endsWith(".mid") ? "audio/midi"
                : null;
    }

    @Override
    public void update() {
        super.update();

        // repaint while a player is attached, so that the progress is refreshed:
        if (this.player != null) {
            this.repaint();
        }
    }

    /**
     * Bar that paints elapsed time and a play or pause glyph, and turns pointer and key input into
     * playback commands on the enclosing Navigator.
     */
    class SeekBar extends UiComponent {
        /**
         * x of the last action-4 pointer event, used as the origin for action-5 drags.
         */
        private int pressX = 0;
        final Navigator navigator = Navigator.this;

        private SeekBar() {
        }

        @Override
        public void handlePointer(int action, int x, int y, int tapCount) {
            // Action 4 records the drag origin and takes focus, action 6 with a single tap toggles
            // play and pause, and action 5 seeks by the drag distance.
            if (action == 4) {
                if (isFocusable()) {
                    requestFocus();
                }
                this.pressX = x;
            } else if (action == 6) {
                if (tapCount == 1) {
                    if (isPlaying()) {
                        pause();
                    } else {
                        startPlayback();
                    }
                }
            } else if (action == 7) {
                // nothing to do
            } else if (action == 5) {
                final int dif = x - this.pressX;
                // only interpret this as a drag when the user
                // has moved further than the touch slop:
                if (Math.abs(dif) > UiComponent.touchSlop) {
                    // seek in proportion to the drag distance across the bar:
                    if (player != null && player.getDuration() > 0) {
                        // The bar width stands for the whole duration: with 120 s (120,000,000
                        // µs), a 50 px drag on a 200 px bar gives 120,000,000 * 50 / 200,000,000 =
                        // 30 s.
                        int seconds = (int) ((player.getDuration() * dif) / (getWidth() * 1000 * 1000));
                        try {
                            seekBy(seconds);
                        } catch (Exception e) {
                            Log.error(logTag, null, e);
                        }
                    }
                }
            }
        }

        /**
         * Reports FIRE, LEFT and RIGHT as handled; the response to them lives in onKeyEvent.
         */
        @Override
        public boolean handleKey(int keyCode, int gameAction) {
            if (gameAction == Canvas.FIRE || gameAction == Canvas.RIGHT
                    || gameAction == Canvas.LEFT) {
                return true;
            }
            return false;
        }

        @Override
        public void onKeyEvent(int eventType, int keyCode, int gameAction,
                boolean processed) {
            try {
                // Only event types 1 and 3 act. LEFT fires nextButton and RIGHT fires prevButton,
                // swapped in right-to-left layouts, and both need a player with a known media
                // time.
                if (eventType == 1
                        || eventType == 3) {
                    if (player != null
                            && player.getMediaTime() != Player.TIME_UNKNOWN) {
                        if (((!isRightToLeft() && gameAction == Canvas.LEFT) || (isRightToLeft() && gameAction == Canvas.RIGHT))
                                && nextButton != null) {
                            nextButton.fireEvent();
                        } else if (((!isRightToLeft() && gameAction == Canvas.RIGHT) || (isRightToLeft() && gameAction == Canvas.LEFT))
                                && prevButton != null) {
                            prevButton.fireEvent();
                        }
                    }
                    // FIRE toggles without needing a player; starting goes through a
                    // PlaybackStarter thread rather than startPlayback.
                    if (gameAction == Canvas.FIRE) {
                        if (isPlaying()) {
                            pause();
                        } else {
                            new PlaybackStarter(this).start();
                        }
                    }
                }
            } catch (Exception e) {
                Log.error(logTag, null, e);

            }
        }

        @Override
        protected void paintContent(Graphics g) {
            Skin currentBorder;
            Rectangle innerBounds = this.getInnerBounds();
            if (this.isEffectivelyFocused()) {
                currentBorder = focusBorder;
            } else {
                currentBorder = normalBorder;
            }
            if (currentBorder != null) {
                currentBorder.paint(g, innerBounds.getX(), innerBounds.getY(),
                        innerBounds.getWidth(), innerBounds.getHeight());
            }

            // Fill width is the elapsed fraction of the inner width: 30 s of 120 s on a 200 px bar
            // gives 50 px. It stays 0 without a player, a positive duration or a known time.
            int fillWidth = 0;
            if (player != null && player.getDuration() > 0
                    && player.getMediaTime() != Player.TIME_UNKNOWN) {
                fillWidth = (int) ((innerBounds.getWidth() * player
                        .getMediaTime()) / player.getDuration());
            }
            if (fillWidth > 0) {
                // Right-to-left layouts fill from the right edge inward.
                if (isRightToLeft()) {
                    fillImage.paint(g, innerBounds.getX()
                            + innerBounds.getWidth() - fillWidth,
                            innerBounds.getY(), fillWidth,
                            innerBounds.getHeight());
                } else {
                    fillImage.paint(g, innerBounds.getX(), innerBounds.getY(),
                            fillWidth, innerBounds.getHeight());
                }
            }
            // The glyph is a square half the bar's height, centred; for height 30 it is 15 px, and
            // the pause glyph's two bars are 5 px wide with a 5 px gap.
            final int size = this.getHeight() >> 1;
            final int x = (this.getWidth() - size) >> 1;
            final int y = (this.getHeight() - size) >> 1;
            g.setColor(this.getForeground());
            if (isPlaying()) {
                final int pinWidth = size / 3;
                g.fillRect(x, y, pinWidth, size);
                g.fillRect(x + pinWidth * 2, y, pinWidth, size);
            } else {
                // draw a "play" symbol:
                g.fillTriangle(x, y, x, y + size, x + size, y + (size >> 1));
            }
        }
    }

    /**
     * Message 8 places square buttons, with sides equal to the inner height, at each end and the
     * bar between them. Inner width 200 and height 30 put nextButton at x, the bar at x+30 with
     * width 140, and prevButton at x+170. Message 15 always stops; message 10 stops only while the
     * application's canvas is shown.
     */
    @Override
    public void onEvent(final int messageType, final Object data) {
        if (messageType == 8) {
            Rectangle bounds = this.getInnerBounds();
            final int x = bounds.getX();
            final int y = bounds.getY();
            final int width = bounds.getWidth();
            final int height = bounds.getHeight();
            if (this.nextButton != null) {
                this.nextButton.setBounds(x, y, height, height);
                this.progressBar.setBounds(x + height, y,
                        width - (height << 1), height);
                this.prevButton.setBounds(x + width - height, y, height,
                        height);
            } else {
                this.progressBar.setBounds(bounds);
            }
        } else if (messageType == 15) {
            stop();
        } else if (messageType == 10
                && AmuzeshAshpaziV1.instance.getCanvas().isShown()) {
            stop();
        }
    }
}
