/*
 * Carries every setting that InfoViewDialog reads, as public fields filled by one of three
 * constructors. The shorter constructors set the trailing fields to null. The ten-argument form
 * drops the third radio label, and the seven-argument form drops the group label and all three
 * button labels. The dialog treats several nulls as "hide this view", so choosing a constructor
 * also chooses how many radio buttons appear.
 */
package com.bravivia.gamebox.lib;

public class InfoViewDialogParameters {
    public String title;
    /**
     * String resource id whose text is rendered as HTML. It must be non-null, because the dialog
     * unboxes it.
     */
    public Integer helpTextResource;
    /**
     * A null value hides the matching image in the dialog.
     */
    public Integer image1Resource;
    public Integer image2Resource;
    /**
     * A null value hides the matching color swatch. A non-null value is the swatch's starting
     * color.
     */
    public Integer color1;
    public Integer color2;
    /**
     * A null value hides the radio group. A value of 1 or 2 checks that button, and any other
     * value checks the third.
     */
    public Integer selectedRadioButton;
    public String radioButtonGroup;
    public String radioButton1;
    public String radioButton2;
    /**
     * A null value hides the third radio button and leaves two choices.
     */
    public String radioButton3;

    public InfoViewDialogParameters(String title,
                                    Integer helpTextResource,
                                    Integer image1Resource,
                                    Integer image2Resource,
                                    Integer color1,
                                    Integer color2,
                                    Integer selectedRadioButton,
                                    String radioButtonGroup,
                                    String radioButton1,
                                    String radioButton2,
                                    String radioButton3) {
        this.title = title;
        this.helpTextResource = helpTextResource;
        this.image1Resource = image1Resource;
        this.image2Resource = image2Resource;
        this.color1 = color1;
        this.color2 = color2;
        this.selectedRadioButton = selectedRadioButton;
        this.radioButtonGroup = radioButtonGroup;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.radioButton3 = radioButton3;
    }

    /**
     * Same as the full form, but with radioButton3 null, so only two radio buttons are shown.
     */
    public InfoViewDialogParameters(String title,
                                    Integer helpTextResource,
                                    Integer image1Resource,
                                    Integer image2Resource,
                                    Integer color1,
                                    Integer color2,
                                    Integer selectedRadioButton,
                                    String radioButtonGroup,
                                    String radioButton1,
                                    String radioButton2) {
        this.title = title;
        this.helpTextResource = helpTextResource;
        this.image1Resource = image1Resource;
        this.image2Resource = image2Resource;
        this.color1 = color1;
        this.color2 = color2;
        this.selectedRadioButton = selectedRadioButton;
        this.radioButtonGroup = radioButtonGroup;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.radioButton3 = null;
    }

    /**
     * With this form, a non-null selectedRadioButton still shows the radio group, but the group
     * and its buttons have no labels.
     */
    public InfoViewDialogParameters(String title,
                                    Integer helpTextResource,
                                    Integer image1Resource,
                                    Integer image2Resource,
                                    Integer color1,
                                    Integer color2,
                                    Integer selectedRadioButton) {
        this.title = title;
        this.helpTextResource = helpTextResource;
        this.image1Resource = image1Resource;
        this.image2Resource = image2Resource;
        this.color1 = color1;
        this.color2 = color2;
        this.selectedRadioButton = selectedRadioButton;
        this.radioButtonGroup = null;
        this.radioButton1 = null;
        this.radioButton2 = null;
        this.radioButton3 = null;
    }
}
