/*
 * A modal dialog where the user builds a list of grammar rules, edits, inserts and deletes them,
 * and submits them as a Grammar that must pass a regular-grammar check. processRule reads each
 * rule from a left-side field and a space-separated right-side field. Each rule is kept at the
 * same index in both grammarVector and the list model the JList shows. After every change,
 * findTerminals re-flags each right-side symbol as terminal or not. Submitting takes two clicks:
 * the first fixes the start symbol, and the second builds userGrammar, which showDialog returns
 * once the modal show() unblocks.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * It is its own listener for all five buttons, and actionPerformed tells them apart by the event
 * source.
 */
class GrammarDialog extends JDialog implements ActionListener{

  JTextArea messages;
  /**
   * Holds the rows shown. It and grammarVector hold the same Rule objects in the same order, so a
   * selected list index is used directly as a vector index.
   */
  DefaultListModel listModel;
  JList ruleList;
  JLabel instructions;
  JLabel leftLabel;
  JLabel rightLabel;
  JTextField leftField;
  JTextField rightField;
  String leftString;
  String rightString;
  JButton enterRule, editRule, insertRule, deleteRule, submit;
  /**
   * The working rule list, starting with 20 slots and growing 20 at a time. Submit copies it into
   * a new Grammar in this order.
   */
  Vector grammarVector = new Vector(20,20);
  Grammar userGrammar;
  /**
   * The left side of the first rule, recorded by the first Submit click and given to the Grammar
   * by the second.
   */
  String startSymbol;
  /**
   * processRule's token buffer holds this many right-side tokens, and is made longer for a longer
   * right side.
   */
  static final int SYMBOLS = 10;
  /**
   * editMode and insertMode tell processRule to replace or insert at ruleIndex instead of
   * appending, and at most one is set at a time. prevSubmit is true only between a first Submit
   * click and the next click of any other button.
   */
  boolean editMode, insertMode, prevSubmit;
  int ruleIndex;

  public GrammarDialog(JFrame someFrame){

    // The dialog is modal, so show() in showDialog blocks until setVisible(false) is called.
    super(someFrame, "Enter Your Grammar Rules", true);
    setSize(650,400);
    Container pane = getContentPane();
    // Closing is left to myWindowAdapter, which asks for confirmation when rules exist.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new myWindowAdapter());
    editMode = false;
    insertMode = false;
    prevSubmit = false;

    listModel = new DefaultListModel();
    ruleList = new JList(listModel);
    ruleList.setCellRenderer(new RuleCellRenderer());
    
    messages = new JTextArea();
    messages.setForeground(Color.red);
    messages.setFont(new Font("TimesRoman", Font.BOLD, 14));
    messages.setText("Please enter the next grammar rule.\nWhen all the rules are entered,\n" +
                     "click the 'Submit Rules' button.\nBe sure to leave a space between symbols!");
    messages.setEditable(false);
    messages.setMargin(new Insets(5,5,5,5));
    instructions = new JLabel("Enter each grammar rule in the following two text fields:");
    leftLabel = new JLabel("left side:");
    rightLabel = new JLabel("right side:");
    leftField = new JTextField("",15);
    rightField = new JTextField("",50);
    enterRule = new JButton("Enter Rule");
    editRule = new JButton("Edit Rule");
    insertRule = new JButton("Insert Rule");
    deleteRule = new JButton("Delete Rule");
    submit = new JButton("Submit Rules");

    // Tab cycles through the left field, right field, Enter, Insert, Edit, Delete, Submit and
    // back.
    leftField.setNextFocusableComponent(rightField);
    rightField.setNextFocusableComponent(enterRule);
    enterRule.setNextFocusableComponent(insertRule);
    insertRule.setNextFocusableComponent(editRule);
    editRule.setNextFocusableComponent(deleteRule);
    deleteRule.setNextFocusableComponent(submit);
    submit.setNextFocusableComponent(leftField);
    enterRule.addActionListener(this);
    editRule.addActionListener(this);
    insertRule.addActionListener(this);
    deleteRule.addActionListener(this);
    submit.addActionListener(this);
    // Typed spaces are dropped, so the left side is typed as one symbol.
    this.leftField.addKeyListener(new KeyAdapter(){
        public void keyTyped(KeyEvent evt){
            if(evt.getKeyChar() == ' ')
              evt.consume();
        }
    });
    // Enter acts like a click on whichever button has focus. Key events go to the focused
    // component, so each button carries the listener; on a text field Enter does nothing.
    KeyAdapter enterKey = new KeyAdapter(){
        public void keyPressed(KeyEvent evt){
            if(evt.getKeyCode() == KeyEvent.VK_ENTER){
                actionPerformed(new ActionEvent(GrammarDialog.this.getFocusOwner(),0,""));
            }
        }
    };
    this.addKeyListener(enterKey);
    enterRule.addKeyListener(enterKey);
    editRule.addKeyListener(enterKey);
    insertRule.addKeyListener(enterKey);
    deleteRule.addKeyListener(enterKey);
    submit.addKeyListener(enterKey);

    // Layout constraints
    JPanel entryPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    GridBagLayout paneLayout = new GridBagLayout();
    GridBagLayout entryLayout = new GridBagLayout();
    GridBagLayout buttonLayout = new GridBagLayout();
    // GridBagLayout copies the constraints on each add, so this one object is reused for all three
    // panels. Only the changed fields are reset, and the others, such as insets, fill and weights,
    // carry over to later adds.
    GridBagConstraints constraints = new GridBagConstraints();
    pane.setLayout(paneLayout);
    entryPanel.setLayout(entryLayout);
    buttonPanel.setLayout(buttonLayout);

    JScrollPane scrollRuleList = new JScrollPane(ruleList);
    scrollRuleList.setMinimumSize(new Dimension(600,300));
    JScrollPane scrollMessages = new JScrollPane(messages);
    scrollMessages.setMinimumSize(new Dimension(175,100));

    // Common constraints
    constraints.insets.left = 5;
    constraints.insets.right = 5;
    constraints.insets.top = 3;
    constraints.insets.bottom = 3;

    // Add main components to parent panel
    constraints.gridx = 0;
    constraints.gridy = 0;
    // The rule list row takes all the extra height, and weighty drops to 0 for the rows below it.
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    pane.add(scrollRuleList,constraints);
    constraints.gridy = 1;
    constraints.weighty = 0.0;
    pane.add(instructions,constraints);

    // Adding grammar entry fields
    constraints.gridx = 0;
    constraints.gridy = 0;
    entryPanel.add(leftLabel,constraints);
    constraints.gridx = 1;
    constraints.weightx = 0.25;
    entryPanel.add(leftField,constraints);
    constraints.gridx = 2;
    constraints.weightx = 0;
    entryPanel.add(rightLabel,constraints);
    constraints.gridx = 3;
    constraints.weightx = 0.75;
    entryPanel.add(rightField,constraints);
    constraints.gridx = 0;
    constraints.gridy = 2;
    pane.add(entryPanel,constraints);

    // Adding to button panel
    constraints.gridx = 0;
    constraints.gridy = 0;
    buttonPanel.add(enterRule,constraints);
    constraints.gridy = 1;
    buttonPanel.add(editRule,constraints);
    constraints.gridx = 1;
    constraints.gridy = 0;
    buttonPanel.add(insertRule,constraints);
    constraints.gridx = 1;
    constraints.gridy = 1;
    buttonPanel.add(deleteRule,constraints);
    constraints.gridx = 2;
    constraints.gridy = 0;
    // The message area spans three rows and fills both ways, taking the panel's spare space.
    // Submit, beside it, spans two rows.
    constraints.gridheight = 3;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    buttonPanel.add(scrollMessages,constraints);
    constraints.gridx = 3;
    constraints.gridheight = 2;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    buttonPanel.add(submit,constraints);

    // Add buttonPanel to the pane
    constraints.gridx = 0;
    constraints.gridy = 3;
    pane.add(buttonPanel,constraints);

    requestFocus();
    leftField.requestFocus();

  }

  /**
   * userGrammar is kept only by a confirming second Submit click on a regular grammar, so it stays
   * null unless one happened.
   */
  public Grammar showDialog(){
    this.show();
    return userGrammar;
  }

  /**
   * Preloads the rules of g in order into both the list and the vector, then blocks like
   * showDialog() and returns userGrammar.
   */
  public Grammar showDialog(Grammar g){
    // Take the list of rules and place in the vector
    int numrules = g.get_num_rules();
    for(int i=0;i<numrules;i++){
      listModel.addElement(g.getRule(i));
      grammarVector.add(g.getRule(i));
    }
    this.show();
    if(userGrammar != null){
      System.out.println("Number of rules is " +
                          userGrammar.get_num_rules());
    }
    return userGrammar;
  }

  /**
   * Dispatches on the event source. Every branch except Submit clears prevSubmit, so after any
   * other button the next Submit asks for confirmation again.
   */
  public void actionPerformed(ActionEvent e){
    Object source = e.getSource();

    if(source == enterRule){
      prevSubmit = false;
      // Appends the rule, or replaces or inserts it if an Edit or Insert is pending. Clearing the
      // selection afterwards means a later Edit or Insert needs a fresh pick.
      processRule();
      ruleList.clearSelection();
      leftField.requestFocus();
    }

    if(source == editRule){
      prevSubmit = false;
      // The rule is loaded into the fields and editMode stays set, so the change is committed by
      // the next 'Enter Rule' click, unless Insert or Delete drops it first. Symbols are joined with
      // single spaces so the tokenizer splits them back the same way.
      if(ruleList.getSelectedIndex() != -1){
        messages.setText("Click the 'Enter Rule' button when\nyou are finished editing this rule.");
        ruleIndex = ruleList.getSelectedIndex();
        editMode = true;
        insertMode = false;
        Rule tempRule = (Rule)grammarVector.get(ruleIndex);
        leftField.setText(tempRule.getLeftside());
        // Every rule made by processRule has a symbol 0, because an empty right side is stored as
        // 'lambda'. For example, A --> a B is loaded as 'A' and 'a B'.
        String rs = tempRule.getRightSym(0).getNameSymbol();
        for(int i=1;i<tempRule.getNumRSymbols();i++){
          rs = rs + " " + tempRule.getRightSym(i).getNameSymbol();
        }
        rightField.setText(rs);
        leftField.requestFocus();
      }
      else{
        messages.setText("You must first select the rule to edit\n" +
                         "in the above list by clicking on it.\n" +
                         "Then click the 'Edit Rule' button again.");
      }
    }

    if(source == insertRule){
      prevSubmit = false;
      if(ruleList.getSelectedIndex() == -1){
        messages.setText("You must indicate where you would\nlike this rule inserted. Select the\n" +
                         "location in the list above.\nThen click 'Insert Rule' again");
      }
      else{
        // Insert reads the new rule from the fields now and places it at the selected index,
        // pushing that row down. With rows 1 and 2 and row 2 selected, the new rule becomes row 2.
        ruleIndex = ruleList.getSelectedIndex();
        editMode = false;
        insertMode = true;
        processRule();
        leftField.requestFocus();
        ruleList.clearSelection();
      }
    }

    if(source == deleteRule){
      prevSubmit = false;
      if(ruleList.getSelectedIndex() == -1){
        messages.setText("You must indicate which rule above to\ndelete by clicking on it.\n" +
                          "Then click 'Delete Rule' again.");
      }
      else{
        ruleIndex = ruleList.getSelectedIndex();
        editMode = false;
        insertMode = false;
        // The rule is removed from the vector first, so findTerminals sees only the remaining
        // rules. Deleting the only rule for A turns every A on a right side into a terminal. The
        // list row is removed afterwards.
        grammarVector.removeElementAt(ruleIndex);
        findTerminals();
        listModel.remove(ruleIndex);
        messages.setText("Please enter the next grammar rule.\nClick "+
                         "'Submit Rules' when all rules are entered.");
        leftField.requestFocus();
      }
    }

    if(source == submit){
      // With no rules, Submit just closes the dialog without building a grammar.
      if(grammarVector.size() != 0){
       if(prevSubmit){
        int numRules = grammarVector.size();
        // Rules go into the Grammar in list order, so rule 0's left side, recorded as startSymbol,
        // is the start.
        userGrammar = new Grammar(numRules);
        userGrammar.setStart(startSymbol);
        userGrammar.setTitle("Grammar input by user");
        for(int i=0;i<numRules;i++){
          userGrammar.setRule(i,(Rule)grammarVector.get(i));
        }
        // If the check fails the dialog stays open and prevSubmit stays true, so the next Submit
        // checks again directly; the rejected grammar is dropped so closing returns null.
        if(isGrammarRegular()){
          System.out.println("Number of rules is " +
                       userGrammar.get_num_rules());
          this.setVisible(false);
        }
        else{
          userGrammar = null;
          messages.setText("Grammar is not regular!\nAll rules must be either:\n"+
                           "[nonTerm] --> term [nonTerm],\n[nonTerm] --> term, or\n" +
                           "[nonTerm] --> lambda");
        }
       }
       else{
         // On the first click, the start symbol is taken from the first rule's left side and shown
         // for confirmation.
         startSymbol = ((Rule)grammarVector.get(0)).getLeftside();
         messages.setText("Please double check the rules above.\nIf okay, click 'Submit Rules' " +
                          "again.\nThe start symbol for this grammar \nis '" +
                          startSymbol + "'");
         prevSubmit = true;
       }
      }
      else{
        this.setVisible(false);
      }
    }
  }

  /**
   * Recomputes every right-side symbol's terminal flag from scratch: a symbol is non-terminal
   * exactly when its name equals some rule's left side, and terminal otherwise. With S --> a A and
   * A --> b, 'a' and 'b' become terminals and 'A' a non-terminal. It runs after every change to
   * the vector, because a new or removed left side can change symbols in other rules.
   */
  private void findTerminals(){
    int numRules = grammarVector.size();
    for(int i=0;i<numRules;i++){
      Rule tempRule = (Rule)grammarVector.get(i);
      int numRSymbols = tempRule.getNumRSymbols();
      for(int j=0;j<numRSymbols;j++){
        String rSymbolName = tempRule.getRightSym(j).getNameSymbol();
        // The symbol is set to terminal first, and the first matching left side clears it.
        tempRule.setRightSymbol(j,rSymbolName,true);
        for(int k=0;k<numRules;k++){
          if(rSymbolName.equals(((Rule)grammarVector.get(k)).getLeftside())){
            tempRule.setRightSymbol(j,rSymbolName,false);
            break;
          }
        }
      }
      grammarVector.setElementAt(tempRule,i);
    }
  }

  /**
   * Checks the right-linear form with terminal meaning "not any rule's left side". A one-symbol
   * right side must be a terminal, a two-symbol one must be a terminal then a non-terminal, and
   * any other count fails. 'lambda' counts as a terminal unless some rule has it as a left side.
   * For example, S --> a A passes only if A is some rule's left side, and S --> A b fails at its
   * first symbol.
   */
  public boolean isGrammarRegular(){
    int numRules = grammarVector.size();
    boolean found = false;

    for(int i=0;i<numRules;i++){
      Rule tempRule = (Rule)grammarVector.get(i);
      int numRSymbols = tempRule.getNumRSymbols();

      switch(numRSymbols){
        case 1:
             String rSymbolName = tempRule.getRightSym(0).getNameSymbol();
             for(int k=0;k<numRules;k++){
               if(rSymbolName.equals(((Rule)grammarVector.get(k)).getLeftside())){
                 return false;
               }
             }
             break;
        case 2:
             rSymbolName = tempRule.getRightSym(0).getNameSymbol();
             for(int k=0;k<numRules;k++){
               if(rSymbolName.equals(((Rule)grammarVector.get(k)).getLeftside()))
                 return false;
             }
             // Reset for each rule so an earlier rule's match does not carry over.
             found=false;
             rSymbolName = tempRule.getRightSym(1).getNameSymbol();
             for(int k=0;k<numRules;k++){
               if(rSymbolName.equals(((Rule)grammarVector.get(k)).getLeftside()))
                 found=true;
             }
             if(!found)
               return false;
             break;
        default:
             return false;
      }
    }
    // All tests have passed... return true
    return true;
  }

  /**
   * Builds a Rule from the two fields and appends it, or places it at ruleIndex when editMode or
   * insertMode is set. An empty left side or a duplicate is rejected. The right side is split on
   * whitespace, so 'a  B' gives the symbols a and B. On success the fields are cleared and the
   * mode flag is reset; on rejection the fields and flags are kept.
   */
  private void processRule(){

    Rule userRule = new Rule();
    Symbol[] tempSymbols = new Symbol[SYMBOLS];
    int symbolNum = 0;

    leftString = leftField.getText();
    rightString = rightField.getText();
    StringTokenizer tokenizer = new StringTokenizer(rightString);
    // When there are more tokens than SYMBOLS, the buffer is sized to the token count so every
    // token fits. It is trimmed below to the number of symbols used.
    if(tokenizer.countTokens() > SYMBOLS)
      tempSymbols = new Symbol[tokenizer.countTokens()];

    if(!leftString.equals("")){
      while(tokenizer.hasMoreTokens()){
        tempSymbols[symbolNum] = new Symbol();
        tempSymbols[symbolNum].setNameSymbol(tokenizer.nextToken());
        symbolNum++;
      }
      if(symbolNum == 0){
        tempSymbols[0] = new Symbol();
        tempSymbols[symbolNum].setNameSymbol("lambda");
        symbolNum = 1;
      }
      Symbol[] rightSymbols = new Symbol[symbolNum];
      for(int i=0;i<symbolNum;i++){
        rightSymbols[i] = tempSymbols[i];
      }

      userRule.setLeftside(leftString);
      userRule.setRightside(rightSymbols);

      // Rules are compared by toString. While editing, the rule's own row is skipped, so
      // re-entering it unchanged is not a duplicate.
      boolean match = false;
      for(int i=0;i<grammarVector.size();i++){
        if(userRule.toString().equals(
              ((Rule)grammarVector.get(i)).toString()) &&
              !(editMode && i == ruleIndex)){
             match = true;
             break;
           }
      }
      if(match){
        messages.setText("This rule cannot be added since it\nis a DUPLICATE of another rule in the list.");
        return;
      }

      // Each path updates the vector, re-flags terminals, then updates the list, so the row is
      // drawn with current flags.
      if(editMode){
        grammarVector.setElementAt(userRule,ruleIndex);
        findTerminals();
        listModel.setElementAt(userRule,ruleIndex);
        editMode = false;
      }
      else if(insertMode){
        grammarVector.insertElementAt(userRule,ruleIndex);
        findTerminals();
        listModel.add(ruleIndex,userRule);
        insertMode = false;
      }
      else{
        grammarVector.add(userRule);
        findTerminals();
        listModel.addElement(userRule);
        ruleList.ensureIndexIsVisible(listModel.size()-1);
      }
      leftField.setText("");
      rightField.setText("");
      messages.setText("Please enter the next grammar rule.\nWhen all rules are entered,\nclick the 'Submit Rules' button.");
    }
    else
      messages.setText("The rule's leftside cannot be empty!");


  }

  class myWindowAdapter extends WindowAdapter{

    public myWindowAdapter(){}

    // The constructor's leftField.requestFocus() comes before the dialog is shown, where it has
    // no effect, so it is repeated once the window is open.
    public void windowOpened(WindowEvent e){
      leftField.requestFocus();
    }

    /**
     * With no rules the dialog closes at once. Otherwise only a Yes in the confirm dialog closes
     * it, and the modal show() then returns with userGrammar unchanged.
     */
    public void windowClosing(WindowEvent e){
      if(grammarVector.size() == 0)
        GrammarDialog.this.setVisible(false);
      else{
        String message = "If you close this window prior to submitting your\n" +
                         "finalized grammar, your work will not be saved.\n" +
                         "Are you sure you wish to close this window?";
        int choice = JOptionPane.showConfirmDialog(
                          GrammarDialog.this.getContentPane(), message,"",
                          JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
        if(choice==JOptionPane.YES_OPTION){
          GrammarDialog.this.setVisible(false);
        }
      }
    }
  }

}
