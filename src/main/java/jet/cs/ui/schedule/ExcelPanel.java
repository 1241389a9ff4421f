/*
 * Builds a Swing panel of Excel export options laid out with absolute bounds. Three mutually
 * exclusive radio buttons pick the format and copy their choice into the hidden check boxes
 * chkExcelLayout and chkExcel2000, while the hidden chkAdvanced holds the expanded or collapsed
 * state that optionButton toggles. Every listener ends in setEnabled(true), which recomputes each
 * control's enabled state from those hidden check boxes and then calls updateOptionButton to show
 * or hide the advanced controls. Picking index 0 in the version combo hides the third radio button
 * and moves the selection off it first.
 */
package jet.cs.ui.schedule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jet.JCliResource;
import jet.cs.util.APIConst;

/**
 * <p>
 * 此类构建Excel选项面板
 * </p>
 */
public class ExcelPanel extends JPanel implements ActionListener {
    // 常量
    private String moreText = "More Options";
    /**
     * The button label doubles as its toggle state: the option button listener compares the
     * current text with moreText to decide which way to switch, so the two label strings must stay
     * different.
     */
    private String lessText = "Less Options";
    private String moreIcon = "moreOption";
    private String lessIcon = "lessOption";

    // 界面
    public JLabel labWordWrap = new JLabel(JCliResource.getMessage("CS_MSG_198"));
    public JComboBox cbbWordWrap = new JComboBox();
    /**
     * Never shown; it holds the state of the third radio button so that setEnabled and callers can
     * read a plain boolean.
     */
    public JCheckBox chkExcel2000 = new JCheckBox(JCliResource.getMessage("CS_MSG_217"), false);
    public JCheckBox chkHasShapes = new JCheckBox(JCliResource.getMessage("CS_MSG_239"), false);
    /**
     * Hidden mirrors of the report-format radio choice and of the expanded or collapsed advanced
     * state.
     */
    public JCheckBox chkExcelLayout = new JCheckBox("Report Format", false);
    public JCheckBox chkAdvanced = new JCheckBox("Advanced", false);
    public JTextField tfPrintHeader = new JTextField();
    public JTextField tfPrintFooter = new JTextField();
    public JLabel labPrintHeader = new JLabel("Print Page Header:");
    public JLabel labPrintFooter = new JLabel("Print Page Footer:");
    public JLabel labExcelVersion = new JLabel(JCliResource.getMessage("CS_MSG_285"));
    public JComboBox cbbExcelVersion = new JComboBox();
    public JLabel labFormat = new JLabel(JCliResource.getMessage("CS_MSG_288"));
    /**
     * Grouping the three radio buttons makes selecting one clear the other two.
     */
    public ButtonGroup excelRadioGroup = new ButtonGroup();
    public JRadioButton radioExcelLayout = new JRadioButton("Report Format", false);
    public JRadioButton radioExcel2000 = new JRadioButton(JCliResource.getMessage("CS_MSG_217"), false);
    public JRadioButton radioExcelNormal = new JRadioButton("Column Format", false);
    /**
     * Starts collapsed, matching chkAdvanced being unselected in resetDefaults.
     */
    public JButton optionButton = new JButton(moreText, new ImageIcon(JCliResource.getImage(moreIcon)));
    public JCheckBox chkHasGridlines = new JCheckBox("Print Gridlines", false);

    // 布局标志
    private boolean addItem = false;

    /**
     * 创建 <code>ExcelPanel</code>实例
     */
    public ExcelPanel() {
        init();
    }

    /**
     * 通过一个布局标志创建 <code>ExcelPanel</code>实例
     *
     * @param addItem 选择控件布局
     */
    public ExcelPanel(boolean addItem) {
        // Must be assigned before init runs, because init reads it to choose the component bounds.
        this.addItem = addItem;
        init();
    }

    /**
     * 初始化所有属性与控件
     */
    private void init() {
        // With a null layout nothing is positioned automatically, so every added component needs
        // its own setBounds call or it has zero size and never appears.
        setLayout(null);
        excelRadioGroup.add(radioExcelLayout);
        excelRadioGroup.add(radioExcel2000);
        excelRadioGroup.add(radioExcelNormal);
        if (addItem) {
            radioExcelLayout.setBounds(80, 25, 105, 20);
            radioExcelNormal.setBounds(185, 25, 110, 20);
            radioExcel2000.setBounds(295, 25, 100, 20);
            optionButton.setBounds(0, 50, 150, 20);
        } else {
            radioExcelLayout.setBounds(80, 25, 105, 20);
            radioExcelNormal.setBounds(185, 25, 110, 20);
            radioExcel2000.setBounds(295, 25, 100, 20);
            optionButton.setBounds(0, 50, 150, 20);
        }
        // Stays hidden until updateOptionButton, reached through resetDefaults and setEnabled,
        // shows it whenever chkAdvanced is enabled.
        optionButton.setVisible(false);
        optionButton.setHorizontalTextPosition(SwingConstants.LEFT);
        // Copies the radio state into chkExcelLayout and clears chkExcel2000, so the two hidden
        // flags are never both set; setEnabled then recomputes the dependent controls.
        radioExcelLayout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chkExcelLayout.setSelected(radioExcelLayout.isSelected());
                chkExcel2000.setSelected(false);
                setEnabled(true);
            }
        });

        radioExcelNormal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The guard skips the update when the event leaves this button unselected.
                if (radioExcelNormal.isSelected()) {
                    chkExcelLayout.setSelected(false);
                    chkExcel2000.setSelected(false);
                    setEnabled(true);
                }
            }
        });
        radioExcel2000.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selecting Excel 2000 clears the report format flag.
                chkExcelLayout.setSelected(false);
                // The hidden flag follows this button's own selection, so chkExcel2000 is set only
                // while this radio is selected.
                chkExcel2000.setSelected(radioExcel2000.isSelected());
                setEnabled(true);
            }
        });
        // Flips chkAdvanced and the label together; setEnabled then calls updateOptionButton,
        // which sets the text and icon again from chkAdvanced and shows or hides the advanced
        // controls. For example, clicking while the label reads moreText selects chkAdvanced, and
        // with flag true the header, footer, word-wrap and gridline controls become visible.
        optionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (optionButton.getText().equals(moreText)) {
                    optionButton.setText(lessText);
                    optionButton.setIcon(new ImageIcon(JCliResource.getImage(lessIcon)));
                    chkAdvanced.setSelected(true);
                } else {
                    optionButton.setText(moreText);
                    optionButton.setIcon(new ImageIcon(JCliResource.getImage(moreIcon)));
                    chkAdvanced.setSelected(false);
                }
                setEnabled(true);
            }
        });
        // These start hidden; the advanced ones are later shown only by updateOptionButton, while
        // chkExcel2000, chkExcelLayout and chkAdvanced stay hidden state holders.
        chkExcel2000.setVisible(false);
        chkExcelLayout.setVisible(false);
        chkAdvanced.setVisible(false);
        chkHasShapes.setVisible(false);
        labPrintHeader.setVisible(false);
        tfPrintHeader.setVisible(false);
        labPrintFooter.setVisible(false);
        tfPrintFooter.setVisible(false);
        labWordWrap.setVisible(false);
        cbbWordWrap.setVisible(false);
        chkHasGridlines.setVisible(false);

        // The addItem layout starts the version combo at x 86 with width 290 instead of 80 and
        // 300, widens the header, footer and word-wrap labels from 100 to 120, and widens the
        // shapes check box from 148 to 220.
        if (addItem) {
            labExcelVersion.setBounds(0, 0, 80, 20);
            cbbExcelVersion.setBounds(86, 0, 290, 20);
            labFormat.setBounds(0, 25, 80, 20);
            chkHasShapes.setBounds(0, 80, 220, 20);
            labPrintHeader.setBounds(5, 105, 120, 20);
            tfPrintHeader.setBounds(110, 105, 270, 20);
            labPrintFooter.setBounds(5, 130, 120, 20);
            tfPrintFooter.setBounds(110, 130, 270, 20);
            labWordWrap.setBounds(5, 155, 120, 20);
            cbbWordWrap.setBounds(110, 155, 270, 20);
            chkHasGridlines.setBounds(0, 180, 148, 20);
        } else {
            labExcelVersion.setBounds(0, 0, 80, 20);
            cbbExcelVersion.setBounds(80, 0, 300, 20);
            labFormat.setBounds(0, 25, 80, 20);
            chkHasShapes.setBounds(0, 80, 148, 20);
            labPrintHeader.setBounds(5, 105, 100, 20);
            tfPrintHeader.setBounds(110, 105, 270, 20);
            labPrintFooter.setBounds(5, 130, 100, 20);
            tfPrintFooter.setBounds(110, 130, 270, 20);
            labWordWrap.setBounds(5, 155, 100, 20);
            cbbWordWrap.setBounds(110, 155, 270, 20);
            chkHasGridlines.setBounds(0, 180, 148, 20);
        }

        // JToggleButton.setSelected fires no action event, so the radio listeners setting these
        // hidden boxes do not reach actionPerformed; that is why each radio listener calls
        // setEnabled itself.
        chkExcelLayout.addActionListener(this);
        chkExcel2000.addActionListener(this);
        chkAdvanced.addActionListener(this);

        // One combo entry per element of APIConst.WordWrapID, in array order; an empty array
        // leaves the combo empty.
        for (int i = 0; i < APIConst.WordWrapID.length; i++) {
            cbbWordWrap.addItem(APIConst.WordWrapID[i]);
        }
        cbbExcelVersion.addItem(JCliResource.getMessage("CS_MSG_286"));
        cbbExcelVersion.addItem(JCliResource.getMessage("CS_MSG_287"));
        // The index is set before the listener below is attached, so no event fires now and the
        // third radio button stays visible at start.
        cbbExcelVersion.setSelectedIndex(1);
        cbbExcelVersion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 0 hides the third radio button; if it was selected, doClick on the
                // report-format radio first runs that button's listener, so the selection moves
                // and chkExcel2000 is cleared rather than left set behind a hidden button.
                if (cbbExcelVersion.getSelectedIndex() == 0) {
                    if (radioExcel2000.isSelected()) {
                        radioExcelLayout.doClick();
                    }
                    radioExcel2000.setVisible(false);
                } else {
                    radioExcel2000.setVisible(true);
                }
            }
        });
        // Hidden components are added too, so later setVisible calls can show them without
        // re-adding.
        add(labExcelVersion);
        add(cbbExcelVersion);
        add(labFormat);
        add(labWordWrap);
        add(cbbWordWrap);
        add(chkExcel2000);
        add(chkHasShapes);
        add(chkExcelLayout);
        add(chkAdvanced);
        add(labPrintHeader);
        add(tfPrintHeader);
        add(labPrintFooter);
        add(tfPrintFooter);
        add(radioExcelLayout);
        add(radioExcel2000);
        add(radioExcelNormal);
        add(optionButton);
        add(chkHasGridlines);
        // Runs last so that every component, listener and combo item exists before setEnabled
        // reads and updates them.
        resetDefaults();
    }

    /**
     * 重置所有的控件到默认值
     */
    private void resetDefaults() {
        // Set directly because selecting the radio button in code fires no action event to copy
        // its state.
        chkExcelLayout.setSelected(true);
        chkAdvanced.setSelected(false);
        radioExcelLayout.setSelected(true);
        setEnabled(true);
    }

    /**
     * 设置所有的控件显示状态
     *
     * @param flag Flag used to enable or disable the components
     */
    public void setEnabled(boolean flag) {
        // Overrides JPanel.setEnabled without calling the superclass, so only the child controls
        // change. Several controls combine flag with the hidden check boxes: with flag true and
        // chkExcel2000 selected, the shapes, report-format, header, footer and gridline controls
        // are all disabled.
        labExcelVersion.setEnabled(flag);
        cbbExcelVersion.setEnabled(flag);
        labFormat.setEnabled(flag);

        labWordWrap.setEnabled(flag);
        cbbWordWrap.setEnabled(flag);
        radioExcelLayout.setEnabled(flag);
        radioExcel2000.setEnabled(flag);
        radioExcelNormal.setEnabled(flag);
        // Evaluated before chkExcelLayout is updated below, so it uses the layout flag's current
        // selection, not a value recomputed in this call.
        chkExcel2000.setEnabled(flag && !chkExcelLayout.isSelected());
        chkHasShapes.setEnabled(flag && !chkExcel2000.isSelected());
        chkAdvanced.setEnabled(flag);
        chkExcelLayout.setEnabled(flag && !chkExcel2000.isSelected());

        // chkAdvanced.isEnabled() was set from flag just above, so this order matters; the header,
        // footer and gridline controls need flag true, advanced expanded and Excel 2000 not
        // chosen.
        labPrintHeader.setEnabled(flag && chkAdvanced.isSelected() && chkAdvanced.isEnabled() && !chkExcel2000.isSelected());
        tfPrintHeader.setEnabled(flag && chkAdvanced.isSelected() && chkAdvanced.isEnabled() && !chkExcel2000.isSelected());
        labPrintFooter.setEnabled(flag && chkAdvanced.isSelected() && chkAdvanced.isEnabled() && !chkExcel2000.isSelected());
        tfPrintFooter.setEnabled(flag && chkAdvanced.isSelected() && chkAdvanced.isEnabled() && !chkExcel2000.isSelected());
        chkHasGridlines.setEnabled(flag && chkAdvanced.isSelected() && chkAdvanced.isEnabled() && !chkExcel2000.isSelected());
        // Called last because it reads chkAdvanced's enabled state, which was set above;
        // setEnabled(false) therefore also hides the option button and every advanced control.
        updateOptionButton();
    }

    /**
     * 事件监听
     */
    public void actionPerformed(ActionEvent e) {
        e.getSource();
        // Any action on the three hidden check boxes simply recomputes all dependent states.
        setEnabled(true);
    }

    /**
     * 更新option按钮状态
     */
    private void updateOptionButton() {
        // The button is visible exactly when chkAdvanced is enabled, which follows the flag last
        // passed to setEnabled.
        optionButton.setVisible(chkAdvanced.isEnabled());
        if (chkAdvanced.isSelected()) {
            optionButton.setText(lessText);
            optionButton.setIcon(new ImageIcon(JCliResource.getImage(lessIcon)));

        } else {
            optionButton.setText(moreText);
            optionButton.setIcon(new ImageIcon(JCliResource.getImage(moreIcon)));

        }
        // Each advanced control is shown only while chkAdvanced is both enabled and selected, so a
        // collapsed or disabled panel keeps them hidden.
        chkHasShapes.setVisible(chkAdvanced.isEnabled() && chkAdvanced.isSelected());
        labPrintHeader.setVisible(chkAdvanced.isEnabled() && chkAdvanced.isSelected());
        tfPrintHeader.setVisible(chkAdvanced.isEnabled() && chkAdvanced.isSelected());
        labPrintFooter.setVisible(chkAdvanced.isEnabled() && chkAdvanced.isSelected());
        tfPrintFooter.setVisible(chkAdvanced.isEnabled() && chkAdvanced.isSelected());
        labWordWrap.setVisible(chkAdvanced.isEnabled() && chkAdvanced.isSelected());
        cbbWordWrap.setVisible(chkAdvanced.isEnabled() && chkAdvanced.isSelected());
        chkHasGridlines.setVisible(chkAdvanced.isEnabled() && chkAdvanced.isSelected());
    }
}
