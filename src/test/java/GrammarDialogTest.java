/*
 * Drives GrammarDialog through its package-visible fields: the tests fill the text fields, click
 * buttons directly, and check the list model, rule vector, message area and returned Grammar.
 * Tests that need the modal dialog on screen start showDialog on the event thread through a
 * FutureTask. They then click inside invokeAndWait while showDialog is blocked. The other tests
 * work on the unshown dialog from the test thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives GrammarDialog through its buttons as a user would; run under a display (xvfb-run).
 */
public class GrammarDialogTest{

  GrammarDialog dialog;

  @Before
  public void setUp(){
    // Each test gets its own dialog on a new owner frame, so rules and messages never carry over
    // between tests.
    dialog = new GrammarDialog(new JFrame());
  }

  /**
   * Types a rule into the two fields and clicks the given button.
   */
  void type(String left, String right, JButton button){
    dialog.leftField.setText(left);
    dialog.rightField.setText(right);
    // doClick(0) runs the button's action listeners at once on the calling thread, with no
    // pressed-look pause.
    button.doClick(0);
  }

  String listed(int i){
    // The list model holds the Rule objects themselves, as the assertSame checks show, so this
    // returns Rule.toString text.
    return dialog.listModel.get(i).toString();
  }

  Symbol rightSym(int rule, int i){
    return ((Rule)dialog.grammarVector.get(rule)).getRightSym(i);
  }

  /**
   * Shows the modal dialog from the event queue, as showDialog blocks, and waits until it is up.
   */
  FutureTask<Grammar> show(Grammar g) throws Exception{
    FutureTask<Grammar> shown = new FutureTask<Grammar>(
        () -> g == null ? dialog.showDialog() : dialog.showDialog(g));
    // Uses invokeLater rather than invokeAndWait because showDialog returns only once the dialog
    // is hidden, and waiting here would block the clicks that hide it.
    SwingUtilities.invokeLater(shown);
    // Polls until the dialog is on screen; the test timeout bounds the wait.
    while(!dialog.isShowing())
      Thread.sleep(20);
    return shown;
  }

  @Test
  public void enterRuleAppendsAndFindsTerminals(){
    type("S", "a A", dialog.enterRule);
    type("A", "", dialog.enterRule);
    type("A", "b", dialog.enterRule);
    assertEquals(3, dialog.listModel.size());
    for(int i=0;i<3;i++)
      assertSame(dialog.grammarVector.get(i), dialog.listModel.get(i));
    // Worked case: A is a left side, so in "a A" the symbol a is terminal and A is not. The b in
    // rule 2 is terminal, and rule 1's empty right side is listed as lambda.
    assertEquals("A --> lambda", listed(1));
    assertTrue(rightSym(0, 0).getIsTerminal());
    assertFalse(rightSym(0, 1).getIsTerminal());
    assertTrue(rightSym(2, 0).getIsTerminal());

    type("", "c", dialog.enterRule);
    assertEquals("The rule's leftside cannot be empty!", dialog.messages.getText());
    // "a  A" with two spaces lists the same as rule 0, so it is refused as a duplicate and the
    // count stays at 3.
    type("S", "a  A", dialog.enterRule);
    assertTrue(dialog.messages.getText().contains("DUPLICATE"));
    assertEquals(3, dialog.grammarVector.size());
  }

  @Test
  public void editRuleReplacesTheSelectedRule(){
    dialog.editRule.doClick(0);
    assertTrue(dialog.messages.getText().startsWith("You must first select the rule to edit"));
    type("S", "a A", dialog.enterRule);
    type("A", "b", dialog.enterRule);
    dialog.ruleList.setSelectedIndex(0);
    // Edit copies the selected rule into the fields, and the next Enter replaces that rule instead
    // of appending.
    dialog.editRule.doClick(0);
    assertEquals("S", dialog.leftField.getText());
    assertEquals("a A", dialog.rightField.getText());
    type("S", "b A", dialog.enterRule);
    assertEquals(2, dialog.listModel.size());
    assertEquals("S --> b A", listed(0));
    assertSame(dialog.grammarVector.get(0), dialog.listModel.get(0));

    // An edit left open is dropped by Insert and Delete: nothing is overwritten, later rules append.
    dialog.ruleList.setSelectedIndex(0);
    dialog.editRule.doClick(0);
    dialog.ruleList.setSelectedIndex(1);
    type("B", "c", dialog.insertRule);
    type("C", "d", dialog.enterRule);
    dialog.ruleList.setSelectedIndex(0);
    dialog.editRule.doClick(0);
    dialog.ruleList.setSelectedIndex(3);
    dialog.deleteRule.doClick(0);
    type("D", "e", dialog.enterRule);
    // Trace: Insert at index 1 gives S, B, A. Enter appends C, making four, and Delete at index 3
    // removes C. The edit opened on index 0 was dropped, so D is appended instead of overwriting S
    // --> b A.
    assertEquals("[S --> b A, B --> c, A --> b, D --> e]", dialog.listModel.toString());
  }

  @Test
  public void insertRuleGoesInAtTheSelectedIndex(){
    type("S", "a A", dialog.enterRule);
    type("A", "b", dialog.insertRule);
    assertTrue(dialog.messages.getText().startsWith("You must indicate where"));
    type("A", "b", dialog.enterRule);
    dialog.ruleList.setSelectedIndex(1);
    // Inserting at index 1 puts A --> c there and pushes A --> b down to index 2.
    type("A", "c", dialog.insertRule);
    assertEquals("A --> c", listed(1));
    assertEquals("A --> b", listed(2));
    assertSame(dialog.grammarVector.get(1), dialog.listModel.get(1));
  }

  @Test
  public void deleteRuleRemovesItAndRecomputesTerminals(){
    dialog.deleteRule.doClick(0);
    assertTrue(dialog.messages.getText().startsWith("You must indicate which rule"));
    type("S", "a A", dialog.enterRule);
    type("A", "b", dialog.enterRule);
    dialog.ruleList.setSelectedIndex(1);
    // Deleting A --> b leaves A with no rule, so after the terminals are recomputed, A in S --> a
    // A is terminal.
    dialog.deleteRule.doClick(0);
    assertEquals(1, dialog.listModel.size());
    assertEquals(1, dialog.grammarVector.size());
    assertTrue(rightSym(0, 1).getIsTerminal());
  }

  @Test(timeout = 20000)
  public void submitNamesTheStartThenChecksRegularity() throws Exception{
    FutureTask<Grammar> shown = show(null);
    SwingUtilities.invokeAndWait(() -> {
      // The first Submit reports the start symbol, the left side of the first rule. The second
      // then refuses S --> S a, keeps the dialog open and leaves userGrammar null.
      type("S", "S a", dialog.enterRule);
      dialog.submit.doClick(0);
    });
    assertTrue(dialog.messages.getText().contains("is 'S'"));
    SwingUtilities.invokeAndWait(() -> dialog.submit.doClick(0));
    assertTrue(dialog.messages.getText().startsWith("Grammar is not regular!"));
    assertTrue(dialog.isVisible());
    assertNull(dialog.userGrammar);

    SwingUtilities.invokeAndWait(() -> {
      dialog.ruleList.setSelectedIndex(0);
      dialog.editRule.doClick(0);
      type("S", "a A", dialog.enterRule);
      type("A", "b", dialog.enterRule);
      dialog.submit.doClick(0);
      dialog.submit.doClick(0);
    });
    // Returns once the accepted grammar has hidden the dialog and showDialog has returned it.
    Grammar g = shown.get(10, TimeUnit.SECONDS);
    assertFalse(dialog.isVisible());
    assertEquals(2, g.get_num_rules());
    assertEquals("S --> a A", g.getRule(0).toString());
    assertEquals("A --> b", g.getRule(1).toString());
  }

  @Test(timeout = 20000)
  public void showDialogPreloadsAGrammarAndReturnsIt() throws Exception{
    type("S", "a A", dialog.enterRule);
    type("A", "b", dialog.enterRule);
    // Two Submits on a never-shown dialog still store the accepted grammar in userGrammar.
    dialog.submit.doClick(0);
    dialog.submit.doClick(0);
    Grammar given = dialog.userGrammar;

    dialog = new GrammarDialog(new JFrame());
    FutureTask<Grammar> shown = show(given);
    // show returns once the dialog is up, so the given Rule objects, not copies, are already
    // listed.
    assertEquals(2, dialog.listModel.size());
    assertSame(given.getRule(0), dialog.listModel.get(0));
    assertSame(given.getRule(1), dialog.grammarVector.get(1));
    SwingUtilities.invokeAndWait(() -> {
      dialog.submit.doClick(0);
      dialog.submit.doClick(0);
    });
    Grammar g = shown.get(10, TimeUnit.SECONDS);
    assertEquals("A --> b", g.getRule(1).toString());
  }

  @Test(timeout = 20000)
  public void closingWithNoRulesHidesIt() throws Exception{
    FutureTask<Grammar> shown = show(null);
    // Closing with no rules entered makes showDialog return null.
    SwingUtilities.invokeAndWait(
        () -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
    assertNull(shown.get(10, TimeUnit.SECONDS));
    assertFalse(dialog.isVisible());
  }

  @Test(timeout = 20000)
  public void enterOnAFocusedButtonClicksIt() throws Exception{
    show(null);
    SwingUtilities.invokeAndWait(() -> {
      dialog.leftField.setText("S");
      dialog.rightField.setText("a A");
      dialog.enterRule.requestFocus();
    });
    // requestFocus takes effect later on the event thread, so the test waits until the button owns
    // focus.
    while(dialog.getFocusOwner() != dialog.enterRule)
      Thread.sleep(20);
    SwingUtilities.invokeAndWait(() -> {
      dialog.enterRule.dispatchEvent(new KeyEvent(dialog.enterRule, KeyEvent.KEY_PRESSED,
          System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
      // Hiding the dialog ends the blocked showDialog.
      dialog.setVisible(false);
    });
    assertEquals(1, dialog.listModel.size());
    assertEquals("S --> a A", listed(0));
  }

  /**
   * Paints the first listed rule, S --> a A, and reads the colours: the terminal a is blue, and the
   * last glyph drawn, the nonterminal A, is black.
   */
  @Test
  public void rendererPaintsTerminalsBlue(){
    type("S", "a A", dialog.enterRule);
    type("A", "b", dialog.enterRule);
    Component cell = dialog.ruleList.getCellRenderer().getListCellRendererComponent(
        dialog.ruleList, dialog.listModel.get(0), 0, false, false);
    cell.setSize(300, 20);
    BufferedImage image = new BufferedImage(300, 20, BufferedImage.TYPE_INT_RGB);
    cell.paint(image.getGraphics());
    // The bottom-right pixel is taken as background, since the short text never reaches it.
    int background = image.getRGB(299, 19);
    boolean blue = false;
    int last = background;
    // The scan goes column by column from the left, so last ends on a pixel of the rightmost
    // glyph.
    for(int x=0;x<300;x++){
      for(int y=0;y<20;y++){
        int rgb = image.getRGB(x, y);
        blue |= rgb == Color.blue.getRGB();
        if(rgb != background)
          last = rgb;
      }
    }
    assertTrue(blue);
    assertEquals(Color.black.getRGB(), last);
  }
}
