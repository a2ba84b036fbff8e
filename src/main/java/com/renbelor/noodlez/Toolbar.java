/*
 * Builds a libGDX scene2d toolbar at the bottom centre of the stage and keeps it in step with a
 * shared ToolSettings object. The toolbar has a 4×7 grid of tool buttons, a palette of coloured
 * swatches and three colouring-mode buttons. Each listener writes the user's choice into
 * ToolSettings, then calls updateUI, which re-checks every button group from those settings.
 * One-shot requests such as clear, undo, redo, save, load and cancel only set a flag in
 * ToolSettings and pop their button back up. buildUI must run before updateUI, because the button
 * fields stay null until buildUI assigns them.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.renbelor.noodlez.Helpers.ColorUtils;
import com.renbelor.noodlez.Helpers.UIStuff;
import com.renbelor.noodlez.Primitives.Icon;

import java.util.ArrayList;

public class Toolbar {

    private static String CLASS = Toolbar.class.toString();

    private Stage stage;
    private Skin skin;
    private TextureAtlas atlas;
    private BitmapFont font;

    /**
     * The settings object is shared with the rest of the program: listeners here write into it,
     * and updateUI reads it back to decide which buttons show as checked.
     */
    private ToolSettings toolSettings;

    /**
     * Shows the operation in progress and is hidden while the operation is IDLE; clicking it asks
     * ToolSettings to cancel that operation.
     */
    ImageButton currentOperationButton;

    /**
     * These two colouring-mode buttons are disabled while bucket fill is the tool, and re-enabled
     * when any other tool is picked.
     */
    ImageButton colorRainbowButton;
    ImageButton colorIconButton;

    /**
     * Points at the last palette button, which is the brightest step of the grey ramp; it is the
     * default colour and the colour forced while icon colouring is active.
     */
    Button whiteColorButton;

    /**
     * Holds every button that disableFunctionButtons and the push/pop pair act on; its order fixes
     * the indices used by functionButtonsState.
     */
    ArrayList<Button> functionButtons = new ArrayList<>();
    /**
     * A snapshot of the disabled flags, kept at the same indices as functionButtons.
     */
    ArrayList<Boolean> functionButtonsState = new ArrayList<Boolean>();
    /**
     * Holds all palette buttons in creation order: 8 rows of 12 coloured swatches, then 12 greys,
     * 108 in total, so the last one is the brightest grey.
     */
    ArrayList<Button> colorButtons = new ArrayList<Button>();

    /**
     * Collects the icon buttons created by showSelectIconDialog; it is walked to mark the
     * currently chosen icon as checked.
     */
    ArrayList<ImageButton> imageButtons = new ArrayList<ImageButton>();

    /**
     * Shows the current drawing colour as its image and selects PALETTE colouring when clicked.
     */
    ImageButton colorButton;

    /**
     * Wires in the shared stage, skin, font and atlas, builds every widget, then syncs the checked
     * states from toolSettings.
     */
    public Toolbar(ToolSettings toolSettings, Stage stage, Skin skin, BitmapFont font, TextureAtlas atlas) {

        this.stage = stage;
        this.skin = skin;
        this.atlas = atlas;
        this.font = font;

        this.toolSettings = toolSettings;

        // buildUI must run before updateUI, which dereferences the buttons that buildUI creates
        // and would throw on null otherwise.
        buildUI();

        updateUI();

    }

    /**
     * Takes a single snapshot and does not build a stack: the list is cleared first, so a second
     * push replaces the earlier snapshot.
     */
    public void pushFunctionButtonState() {
        functionButtonsState.clear();
        for (Button b : functionButtons) {
            functionButtonsState.add(b.isDisabled());
        }
    }

    /**
     * Restores each flag by index over the snapshot's length. With no earlier push the snapshot is
     * empty and nothing changes. The snapshot is not cleared, so calling pop twice restores the
     * same state twice.
     */
    public void popFunctionButtonState() {
        for (int i = 0; i < functionButtonsState.size(); i++) {
            functionButtons.get(i).setDisabled(functionButtonsState.get(i));
        }
    }

    /**
     * Sets one flag on every function button. A push before disabling and a pop afterwards bring
     * back each button's own earlier state; for example, rainbow and icon stay disabled if bucket
     * fill was the tool.
     */
    public void disableFunctionButtons(boolean b) {
        for (Button btn : functionButtons) {
            btn.setDisabled(b);
        }
    }

    /**
     * Each non-idle operation makes the button visible and swaps in the icon for that operation;
     * an operation not listed in the switch leaves the button unchanged.
     */
    public void updateCurrentOperation(ToolSettings.CurrentOperation op) {
        switch (op) {
            case IDLE:
                currentOperationButton.setVisible(false);
                break;
            case DRAWING:
                currentOperationButton.setVisible(true);
                UIStuff.updateImageButtonStyle(atlas, currentOperationButton, "icon_lead_pencil");
                break;
            case RESIZING:
                currentOperationButton.setVisible(true);
                UIStuff.updateImageButtonStyle(atlas, currentOperationButton, "icon_resize");
                break;
            case ROTATING:
                currentOperationButton.setVisible(true);
                UIStuff.updateImageButtonStyle(atlas, currentOperationButton, "icon_rotate");
                break;
        }
    }

    /**
     * The root table fills the stage and anchors its content at the bottom centre. Its first row
     * holds the current-operation button; its second row places the tool grid and the colour panel
     * side by side.
     */
    private void buildUI() {

        Table rootTable = new Table();
        rootTable.setFillParent(true);
        //noinspection WrongConstant
        rootTable.align(Align.center | Align.bottom);

        stage.addActor(rootTable);

        ChangeListener listenerCurrentOperation = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Unchecking at once makes this toggle act like a push button, so it never stays
                // down after a click.
                currentOperationButton.setChecked(false);
                toolSettings.setCancelCurrentOperation(true);
            }
        };

        currentOperationButton = UIStuff.newImageButton(atlas, "icon_lead_pencil", null, listenerCurrentOperation);
        currentOperationButton.setVisible(false);

        Table operationTable = new Table();
        operationTable.add(currentOperationButton);

        // colspan(2) lets the operation row span both the tool table and the colour table in the
        // row below, with the button pushed to the right.
        rootTable.add(operationTable).align(Align.right).colspan(2);

        rootTable.row();

        Table toolTable = new Table();
        //noinspection WrongConstant
        toolTable.align(Align.bottomLeft);

        toolTable.setBackground(new TextureRegionDrawable(atlas.findRegion("black")));

        rootTable.add(toolTable);

        // Each width button carries its LineWidth as its user object, so one listener serves all
        // four. updateUI then unchecks the group and checks only the button matching the new
        // width.
        ChangeListener listenerButtonValue = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toolSettings.lineWidth = (ToolSettings.LineWidth) actor.getUserObject();
                updateUI();
            }
        };

        lineWidthHairline = UIStuff.newImageButton(atlas, "icon_circle_tiny", ToolSettings.LineWidth.HAIRLINE, listenerButtonValue);
        lineWidthThin = UIStuff.newImageButton(atlas, "icon_circle_small", ToolSettings.LineWidth.THIN, listenerButtonValue);
        lineWidthNormal = UIStuff.newImageButton(atlas, "icon_circle_normal", ToolSettings.LineWidth.NORMAL, listenerButtonValue);
        lineWidthThick = UIStuff.newImageButton(atlas, "icon_circle_big", ToolSettings.LineWidth.THICK, listenerButtonValue);

        // Works like the width listener: the LineType carried as the user object becomes the
        // setting, and updateUI re-checks the pair.
        ChangeListener listenerButtonType = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toolSettings.lineType = (LineType) actor.getUserObject();
                updateUI();
            }
        };

        lineTypeNormal = UIStuff.newImageButton(atlas, "icon_line_normal", LineType.NORMAL, listenerButtonType);
        lineTypeNeon = UIStuff.newImageButton(atlas, "icon_line_neon", LineType.NEON, listenerButtonType);

        // Shared by all tool buttons: the ToolType comes from the clicked button's user object.
        // The bucket-fill handling below runs after updateUI, so it overrides what updateUI set
        // for the colouring buttons.
        ChangeListener listenerButtonToolType = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toolSettings.toolType = (ToolSettings.ToolType) actor.getUserObject();
                updateUI();

                // updateUI has already run with the previous colorization, so the palette button
                // is checked here directly, and the others unchecked. Rainbow and icon colouring
                // stay disabled while bucket fill is the tool.
                if (toolSettings.toolType == ToolSettings.ToolType.BUCKET_FILL) {
                    toolSettings.colorization = ToolSettings.Colorization.PALETTE;
                    colorButton.setChecked(true);
                    colorRainbowButton.setChecked(false);
                    colorIconButton.setChecked(false);
                    colorRainbowButton.setDisabled(true);
                    colorIconButton.setDisabled(true);
                } else {
                    colorRainbowButton.setDisabled(false);
                    colorIconButton.setDisabled(false);
                }

            }
        };

        toolTypeAnchor = UIStuff.newImageButton(atlas, "icon_edit_anchor", ToolSettings.ToolType.ANCHOR, listenerButtonToolType);

        toolTypeCurve = UIStuff.newImageButton(atlas, "icon_line_curved", ToolSettings.ToolType.CURVE, listenerButtonToolType);
        toolTypeLine = UIStuff.newImageButton(atlas, "icon_line_straight", ToolSettings.ToolType.LINE, listenerButtonToolType);
        toolTypeFreehand = UIStuff.newImageButton(atlas, "icon_line_freehand", ToolSettings.ToolType.FREEHAND, listenerButtonToolType);
        toolTypeMove = UIStuff.newImageButton(atlas, "icon_move", ToolSettings.ToolType.MOVE, listenerButtonToolType);

        toolTypeBox = UIStuff.newImageButton(atlas, "icon_box", ToolSettings.ToolType.BOX, listenerButtonToolType);
        toolTypeCircle = UIStuff.newImageButton(atlas, "icon_circle", ToolSettings.ToolType.CIRCLE, listenerButtonToolType);

        toolTypeColorPicker = UIStuff.newImageButton(atlas, "icon_color_picker", ToolSettings.ToolType.COLOR_PICKER, listenerButtonToolType);
        toolTypeSprinkle = UIStuff.newImageButton(atlas, "icon_sprinkle", ToolSettings.ToolType.SPRINKLE, listenerButtonToolType);
        toolTypeBucketFill = UIStuff.newImageButton(atlas, "icon_bucket", ToolSettings.ToolType.BUCKET_FILL, listenerButtonToolType);

        // Flips spray painting, and in both directions resets the dotted setting to COHERENT, so
        // spray and dotted are never on together.
        ChangeListener listenerSpray = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                if (toolSettings.isSprayPainting()) {
                    toolSettings.setSprayPainting(false);
                } else {
                    toolSettings.setSprayPainting(true);
                }


                // The dotted button is unchecked here as well as reset in the settings, so it does
                // not stay down before updateUI runs.
                lineDotted.setChecked(false);
                toolSettings.dotted = ToolSettings.Dotted.COHERENT;
                updateUI();
            }
        };

        sprayPainting = UIStuff.newImageButton(atlas, "icon_line_spray", null, listenerSpray);

        // A single toggle with no group, switching the anchor setting between SHOW and HIDE;
        // updateUI then sets the button's checked state to match.
        ChangeListener listenerShowAnchor = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (toolSettings.anchor == ToolSettings.Anchor.SHOW) {
                    toolSettings.anchor = ToolSettings.Anchor.HIDE;
                } else {
                    toolSettings.anchor = ToolSettings.Anchor.SHOW;
                }
                updateUI();
            }
        };

        showAnchor = UIStuff.newImageButton(atlas, "icon_show_anchor", null, listenerShowAnchor);

        // Flips between DOTTED and COHERENT and always turns spray painting off, the mirror of the
        // spray listener's rule.
        ChangeListener listenerDotted = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                if (toolSettings.dotted == ToolSettings.Dotted.DOTTED) {
                    toolSettings.dotted = ToolSettings.Dotted.COHERENT;
                } else {
                    toolSettings.dotted = ToolSettings.Dotted.DOTTED;
                }
                sprayPainting.setChecked(false);
                toolSettings.sprayPainting = false;

                updateUI();
            }
        };

        lineDotted = UIStuff.newImageButton(atlas, "icon_line_dotted", null, listenerDotted);

        // The MirrorType comes from the clicked button's user object; updateUI then keeps exactly
        // one mirror button checked.
        ChangeListener listenerMirror = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                toolSettings.mirrorType = (ToolSettings.MirrorType) actor.getUserObject();

                updateUI();
            }
        };

        mirrorTypeCircular = UIStuff.newImageButton(atlas, "icon_mirror_circular", ToolSettings.MirrorType.CIRCULAR, listenerMirror);
        mirrorTypeHorizontal = UIStuff.newImageButton(atlas, "icon_mirror_horizontal", ToolSettings.MirrorType.HORIZONTAL, listenerMirror);
        mirrorTypeVertical = UIStuff.newImageButton(atlas, "icon_mirror_vertical", ToolSettings.MirrorType.VERTICAL, listenerMirror);
        mirrorTypeSingular = UIStuff.newImageButton(atlas, "icon_mirror_singular", ToolSettings.MirrorType.SINGULAR, listenerMirror);

        // Only raises the clearImage flag in ToolSettings; unchecking the button straight away
        // keeps it looking like a push button.
        ChangeListener listenerClearImage = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toolSettings.clearImage = true;
                clearImage.setChecked(false);

            }
        };

        clearImage = UIStuff.newImageButton(atlas, "icon_delete", null, listenerClearImage);

        // Raises the undoLastCommand request flag and pops the button back up at once.
        ChangeListener listenerUndo = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toolSettings.undoLastCommand = true;
                undoLastCommand.setChecked(false);

            }
        };

        undoLastCommand = UIStuff.newImageButton(atlas, "icon_undo", null, listenerUndo);

        // Raises the redoLastCommand request flag and pops the button back up at once.
        ChangeListener listenerRedo = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toolSettings.redoLastCommand = true;
                redoLastCommand.setChecked(false);

            }
        };

        redoLastCommand = UIStuff.newImageButton(atlas, "icon_redo", null, listenerRedo);

        // Raises the showMoreSettings request flag and pops the button back up at once.
        ChangeListener listenerMoreSettings = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toolSettings.showMoreSettings = true;
                showMoreSettings.setChecked(false);

            }
        };

        showMoreSettings = UIStuff.newImageButton(atlas, "icon_more", null, listenerMoreSettings);

        // Raises the save request flag and pops the button back up at once.
        ChangeListener listenerSave = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toolSettings.save = true;
                save.setChecked(false);

            }
        };

        save = UIStuff.newImageButton(atlas, "icon_save", null, listenerSave);

        // Raises the load request flag and pops the button back up at once.
        ChangeListener listenerLoad = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toolSettings.load = true;
                load.setChecked(false);

            }
        };

        load = UIStuff.newImageButton(atlas, "icon_load", null, listenerLoad);

        // The grid is 4 rows of 7 cells, each 64×64. Its columns group widths, stroke styles,
        // tools, more tools, mirrors, then actions. Each row() call ends a row, so moving a button
        // means changing the order of these add calls.
        toolTable.add(lineWidthHairline).width(64).height(64);
        toolTable.add(sprayPainting).width(64).height(64);
        toolTable.add(toolTypeFreehand).width(64).height(64);
        toolTable.add(toolTypeLine).width(64).height(64);
        toolTable.add(mirrorTypeSingular).width(64).height(64);
        toolTable.add(load).width(64).height(64);
        toolTable.add(save).width(64).height(64);
        toolTable.row();

        toolTable.add(lineWidthThin).width(64).height(64);
        toolTable.add(lineDotted).width(64).height(64);
        toolTable.add(toolTypeBox).width(64).height(64);
        toolTable.add(toolTypeColorPicker).width(64).height(64);
        toolTable.add(mirrorTypeHorizontal).width(64).height(64);
        toolTable.add(clearImage).width(64).height(64);
        toolTable.add(showAnchor).width(64).height(64);
        toolTable.row();

        toolTable.add(lineWidthNormal).width(64).height(64);
        toolTable.add(lineTypeNormal).width(64).height(64);
        toolTable.add(toolTypeCircle).width(64).height(64);
        toolTable.add(toolTypeBucketFill).width(64).height(64);
        toolTable.add(mirrorTypeVertical).width(64).height(64);
        toolTable.add(undoLastCommand).width(64).height(64);
        toolTable.add(redoLastCommand).width(64).height(64);
        toolTable.row();

        toolTable.add(lineWidthThick).width(64).height(64);
        toolTable.add(lineTypeNeon).width(64).height(64);
        toolTable.add(toolTypeCurve).width(64).height(64);
        toolTable.add(toolTypeAnchor).width(64).height(64);
        toolTable.add(mirrorTypeCircular).width(64).height(64);
        toolTable.add(toolTypeMove).width(64).height(64);
        toolTable.add(showMoreSettings).width(64).height(64);
        toolTable.row();

        // Makes the palette act like a radio group. It stores the clicked swatch's colour,
        // repaints colorButton with that colour, unchecks every swatch and rechecks the clicked
        // one. The swatches do not fire change events on programmatic setChecked, so this does not
        // loop back into itself.
        ChangeListener listenerSelectColor = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                toolSettings.color = (Color) actor.getUserObject();
                UIStuff.updateImageButtonStyle(atlas, colorButton, toolSettings.getColor());
                for (Button b : colorButtons) {
                    b.setChecked(false);
                }
                ((Button) actor).setChecked(true);
            }
        };
        // Hovering onto a swatch checks only that swatch and raises colorSelected without changing
        // the colour yet. onColorSelected later commits whichever swatch is checked.
        InputListener colorHoverListener = new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                for (Button b : colorButtons) {
                    b.setChecked(false);
                }
                ((Button) event.getTarget()).setChecked(true);
                toolSettings.colorSelected = true;
            }
        };

        Table colorTable = new Table();
        //noinspection WrongConstant
        colorTable.align(Align.bottomLeft);
        rootTable.add(colorTable);

        // The stack layers two tables of equal shape: coloured squares underneath and clickable
        // selection frames on top.
        Stack stack = new Stack();
        Table swatchTable = new Table(skin);
        Table frameTable = new Table(skin);

        // Builds 8 rows × 12 columns. The hue argument is 32*j, running 0, 32, …, 352. The third
        // argument is 11*(i+1), running from 11 in the first row to 88 in the eighth. For example,
        // i=2, j=3 calls HSL_to_RGB(96, 100, 33, 1).
        for (int i = 0; i < 8; i++) {

            for (int j = 0; j < 12; j++) {

                Color c2 = ColorUtils.HSL_to_RGB(32 * j, 100, 11 * (i + 1), 1);

                Image im = new Image(atlas.findRegion("white_square"));
                im.setColor(c2);
                // The square shows the colour and the button above it only draws a frame, so both
                // cells must stay 20×20 and be added in step.
                swatchTable.add(im).width(20).height(20).align(Align.topLeft);

                Button btn = newColorButton(c2);
                colorButtons.add(btn);
                frameTable.add(btn).width(20).height(20).align(Align.topLeft);

            }
            swatchTable.row();
            frameTable.row();
        }

        // Adds a ninth row of 12 greys whose level is i/11, running from 0 at i=0 up to full at
        // i=11. For example, i=5 gives about 0.4545 for each of r, g and b.
        for (int i = 0; i < 12; i++) {
            float color = 1f / (12 - 1) * i;
            Color c3 = new Color(color, color, color, 1f);

            Image im = new Image(atlas.findRegion("white_square"));
            im.setColor(c3);
            swatchTable.add(im).width(20).height(20).align(Align.topLeft);

            Button btn = newColorButton(c3);
            colorButtons.add(btn);
            frameTable.add(btn).width(20).height(20).align(Align.topLeft);

        }

        // Taken after both loops have run, so the last entry is the i=11 grey, the brightest step.
        whiteColorButton = colorButtons.get(colorButtons.size() - 1);

        // Listeners are attached only after all 108 buttons exist, so every listener sees the
        // complete colorButtons list.
        for (Button b : colorButtons) {
            b.addListener(listenerSelectColor);
            b.addListener(colorHoverListener);
        }

        // Stack children are drawn in add order, so the selection frames in frameTable lie over
        // the coloured squares in swatchTable. Both tables add cells in the same order and at the
        // same 20x20 size so that each frame covers its square.
        stack.add(swatchTable);
        stack.add(frameTable);

        // colspan(3) lets the palette span the three colouring-mode buttons in the row below.
        colorTable.add(stack).padBottom(12).padLeft(8).padRight(8).colspan(3);

        colorTable.row();

        // The Colorization comes from the clicked button's user object. updateUI runs first, and
        // in ICON mode it also forces white; the icon picker then opens on top.
        ChangeListener listenerColorization = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                toolSettings.colorization = (ToolSettings.Colorization) actor.getUserObject();

                updateUI();

                if (toolSettings.colorization == ToolSettings.Colorization.ICON) {
                    showSelectIconDialog();
                }

            }
        };

        // The palette-mode button is drawn in the current settings colour and carries PALETTE as
        // its user object.
        colorButton = UIStuff.newSelectColorButton(atlas, toolSettings.getColor(), ToolSettings.Colorization.PALETTE, listenerColorization);
        colorRainbowButton = UIStuff.newImageButton(atlas, "icon_rainbow", ToolSettings.Colorization.RAINBOW, listenerColorization);
        colorIconButton = UIStuff.newImageButton(atlas, "icon_snowflake", ToolSettings.Colorization.ICON, listenerColorization);

        colorTable.add(colorButton).width(64).height(64).padLeft(32);
        colorTable.add(colorRainbowButton).width(64).height(64);
        colorTable.add(colorIconButton).width(64).height(64).padRight(32);

        // Starts with white selected and writes it into the settings. This replaces any colour
        // toolSettings held before the toolbar was built, and the constructor's updateUI then
        // paints colorButton with it.
        whiteColorButton.setChecked(true);
        toolSettings.color = (Color) whiteColorButton.getUserObject();

        // The palette swatches, colorButton and currentOperationButton are not in this list, so
        // disableFunctionButtons never disables them.
        functionButtons.add(lineWidthHairline);
        functionButtons.add(lineWidthThin);
        functionButtons.add(lineWidthNormal);
        functionButtons.add(lineWidthThick);

        functionButtons.add(lineTypeNormal);
        functionButtons.add(lineTypeNeon);

        functionButtons.add(toolTypeCurve);
        functionButtons.add(toolTypeLine);
        functionButtons.add(toolTypeFreehand);
        functionButtons.add(toolTypeAnchor);
        functionButtons.add(toolTypeMove);
        functionButtons.add(toolTypeBucketFill);
        functionButtons.add(toolTypeCircle);
        functionButtons.add(toolTypeSprinkle);
        functionButtons.add(toolTypeColorPicker);
        functionButtons.add(toolTypeBox);

        functionButtons.add(showAnchor);

        functionButtons.add(lineDotted);

        functionButtons.add(sprayPainting);

        functionButtons.add(colorRainbowButton);
        functionButtons.add(colorIconButton);

        functionButtons.add(showMoreSettings);

        functionButtons.add(mirrorTypeSingular);
        functionButtons.add(mirrorTypeCircular);
        functionButtons.add(mirrorTypeHorizontal);
        functionButtons.add(mirrorTypeVertical);

        functionButtons.add(undoLastCommand);

        functionButtons.add(clearImage);

        functionButtons.add(redoLastCommand);

        functionButtons.add(save);

        functionButtons.add(load);

    }

    /**
     * Opens a modal window with every name in Icon.names as a 72×72 button, six per row inside a
     * scroll pane, plus a Cancel button. Picking an icon stores its name, refreshes the toolbar
     * and closes the window; Cancel only closes it.
     */
    private void showSelectIconDialog() {

        final Window window = new Window("  Select icon", skin, "large");

        Table iconTable = new Table();

        ChangeListener listenerIcon = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // Each icon button carries its own name as its user object.
                String iconName = (String) actor.getUserObject();

                toolSettings.setIconName(iconName);

                updateUI();

                window.remove();

                toolSettings.setIconName(iconName);
                UIStuff.updateImageButtonStyle(atlas, colorIconButton, iconName);

            }
        };

        // The counter is incremented before the check, so a row break follows every sixth icon.
        // For example, 13 icons give rows of 6, 6 and 1.
        int i = 0;
        for (String name : Icon.names) {

            i++;
            ImageButton iconButton = UIStuff.newImageButton(atlas, name, name, listenerIcon);
            imageButtons.add(iconButton);

            iconTable.add(iconButton).width(72).height(72);

            if (i % 6 == 0) {
                iconTable.row();
            }

        }

        // Marks the button whose name equals the current icon name as checked; all the others end
        // unchecked.
        for (ImageButton b : imageButtons) {
            b.setChecked(false);
            if (((String) b.getUserObject()).equals(toolSettings.getIconName())) {
                b.setChecked(true);
            }
        }

        ScrollPane scroll = new ScrollPane(iconTable);

        TextButton xButton = new TextButton("Cancel", skin);
        xButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
            }
        });

        window.add(scroll).padLeft(30).padRight(30).padTop(30).fillX().fillY().expand();
        window.row().fill().expandX();
        window.add(xButton).padRight(30).padLeft(30).padTop(30).padBottom(30);

        // The size and position are fixed stage coordinates and do not depend on the stage's size.
        window.setSize(500, 700);
        window.setPosition(110, 380);

        // Returning true from touchDown makes the window claim the touch, so touches inside it do
        // not fall through to actors behind it; setModal blocks input to the rest of the stage.
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        window.setModal(true);

        stage.addActor(window);
    }

    /**
     * The button draws only a frame from the atlas: the unselected frame for up, down and
     * disabled, and the selected frame when checked. The colour itself is kept as the user object.
     * Turning off programmatic change events lets listeners call setChecked without re-triggering
     * the selection listener.
     */
    private Button newColorButton(Color color) {
        Button.ButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(atlas.findRegion("unselected_color"));
        buttonStyle.down = new TextureRegionDrawable(atlas.findRegion("unselected_color"));
        buttonStyle.checked = new TextureRegionDrawable(atlas.findRegion("selected_color"));
        buttonStyle.disabled = new TextureRegionDrawable(atlas.findRegion("unselected_color"));

        Button button = new Button(buttonStyle);
        button.setProgrammaticChangeEvents(false);
        button.setUserObject(color);
        return button;
    }

    /**
     * Commits the colour of the checked swatch and repaints colorButton with it. Every swatch is
     * unchecked along the way and the found one rechecked, leaving exactly one selected. If none
     * is checked, the colour is left as it was and all swatches end unchecked; if several are
     * checked, the last one in list order wins.
     */
    public void onColorSelected() {
        Button checkedButton = null;
        for (Button button : colorButtons) {
            if (button.isChecked()) {
                toolSettings.color = (Color) button.getUserObject();
                UIStuff.updateImageButtonStyle(atlas, colorButton, toolSettings.getColor());
                checkedButton = button;
            }
            button.setChecked(false);
        }
        if (checkedButton != null) {
            checkedButton.setChecked(true);
        }
    }

    /**
     * Resets the palette to the white swatch, both visually and in the settings; updateUI calls it
     * while ICON colouring is active.
     */
    private void selectWhiteColor() {
        for (Button b : colorButtons) {
            b.setChecked(false);
        }
        whiteColorButton.setChecked(true);
        toolSettings.color = (Color) whiteColorButton.getUserObject();
    }

    /**
     * Re-derives every checked state from toolSettings, so listeners only need to change the
     * settings. It first repaints the colour and icon buttons. Then, for each group, it unchecks
     * all members and checks the one that matches; a value missing from a switch leaves its whole
     * group unchecked.
     */
    public void updateUI() {

        UIStuff.updateImageButtonStyle(atlas, colorButton, toolSettings.getColor());
        UIStuff.updateImageButtonStyle(atlas, colorIconButton, toolSettings.getIconName());

        lineWidthHairline.setChecked(false);
        lineWidthThin.setChecked(false);
        lineWidthNormal.setChecked(false);
        lineWidthThick.setChecked(false);

        switch (toolSettings.lineWidth) {
            case THIN:
                lineWidthThin.setChecked(true);
                break;
            case NORMAL:
                lineWidthNormal.setChecked(true);
                break;
            case THICK:
                lineWidthThick.setChecked(true);
                break;
            case HAIRLINE:
                lineWidthHairline.setChecked(true);
                break;
        }

        lineTypeNormal.setChecked(false);
        lineTypeNeon.setChecked(false);

        switch (toolSettings.lineType) {
            case NORMAL:
                lineTypeNormal.setChecked(true);
                break;
            case NEON:
                lineTypeNeon.setChecked(true);
                break;
        }

        toolTypeAnchor.setChecked(false);
        toolTypeCurve.setChecked(false);
        toolTypeLine.setChecked(false);
        toolTypeFreehand.setChecked(false);
        toolTypeMove.setChecked(false);
        toolTypeBucketFill.setChecked(false);
        toolTypeSprinkle.setChecked(false);
        toolTypeColorPicker.setChecked(false);
        toolTypeCircle.setChecked(false);
        toolTypeBox.setChecked(false);

        switch (toolSettings.toolType) {
            case CURVE:
                toolTypeCurve.setChecked(true);
                break;
            case LINE:
                toolTypeLine.setChecked(true);
                break;
            case FREEHAND:
                toolTypeFreehand.setChecked(true);
                break;
            case MOVE:
                toolTypeMove.setChecked(true);
                break;
            case ANCHOR:
                toolTypeAnchor.setChecked(true);
                break;
            case BUCKET_FILL:
                toolTypeBucketFill.setChecked(true);
                break;
            case SPRINKLE:
                toolTypeSprinkle.setChecked(true);
                break;
            case COLOR_PICKER:
                toolTypeColorPicker.setChecked(true);
                break;
            case CIRCLE:
                toolTypeCircle.setChecked(true);
                break;
            case BOX:
                toolTypeBox.setChecked(true);
                break;
        }

        // A single toggle needs no reset pass, because both cases set the checked state
        // explicitly.
        switch (toolSettings.anchor) {
            case SHOW:
                showAnchor.setChecked(true);
                break;
            case HIDE:
                showAnchor.setChecked(false);
                break;
        }

        if (toolSettings.isSprayPainting()) {
            sprayPainting.setChecked(true);
        } else {
            sprayPainting.setChecked(false);
        }

        switch (toolSettings.dotted) {
            case DOTTED:
                lineDotted.setChecked(true);
                break;
            case COHERENT:
                lineDotted.setChecked(false);
                break;
        }

        colorRainbowButton.setChecked(false);
        colorIconButton.setChecked(false);
        colorButton.setChecked(false);

        // In ICON mode updateUI also calls selectWhiteColor, so each refresh in that mode
        // overwrites the palette colour with white.
        switch (toolSettings.colorization) {
            case PALETTE:
                colorButton.setChecked(true);
                break;
            case RAINBOW:
                colorRainbowButton.setChecked(true);
                break;
            case ICON:
                colorIconButton.setChecked(true);
                selectWhiteColor();
                break;
        }

        mirrorTypeSingular.setChecked(false);
        mirrorTypeCircular.setChecked(false);
        mirrorTypeHorizontal.setChecked(false);
        mirrorTypeVertical.setChecked(false);

        switch (toolSettings.mirrorType) {
            case SINGULAR:
                mirrorTypeSingular.setChecked(true);
                break;
            case CIRCULAR:
                mirrorTypeCircular.setChecked(true);
                break;
            case HORIZONTAL:
                mirrorTypeHorizontal.setChecked(true);
                break;
            case VERTICAL:
                mirrorTypeVertical.setChecked(true);
                break;
        }

    }

    /**
     * These buttons are assigned only in buildUI and stay null until it runs; updateUI and the
     * listeners use them directly.
     */
    ImageButton lineWidthHairline;
    ImageButton lineWidthThin;
    ImageButton lineWidthNormal;
    ImageButton lineWidthThick;
    ImageButton lineTypeNormal;
    ImageButton lineTypeNeon;
    ImageButton showAnchor;
    ImageButton toolTypeAnchor;
    ImageButton toolTypeCurve;
    ImageButton toolTypeLine;
    ImageButton toolTypeFreehand;
    ImageButton toolTypeMove;
    ImageButton toolTypeBox;
    ImageButton toolTypeCircle;
    ImageButton toolTypeBucketFill;
    ImageButton toolTypeSprinkle;
    ImageButton toolTypeColorPicker;
    ImageButton lineDotted;
    ImageButton sprayPainting;
    ImageButton mirrorTypeSingular;
    ImageButton mirrorTypeCircular;
    ImageButton mirrorTypeHorizontal;
    ImageButton mirrorTypeVertical;
    ImageButton clearImage;
    ImageButton showMoreSettings;
    ImageButton undoLastCommand;
    ImageButton redoLastCommand;
    ImageButton save;
    ImageButton load;

}
