/*
 * Collects a grammar through one modal GrammarDialog and prints its rules. If one was entered, it
 * opens a new dialog preloaded with that grammar for editing, prints the result, then exits.
 */
import javax.swing.JFrame;

/**
 * The program's start, run by SimpleClassLoader: asks for a grammar, prints its rules, then opens
 * the dialog again with that grammar so it can be edited, and prints the result.
 */
public class Main{

  public static void main(String[] args){
    JFrame frame = new JFrame();
    Grammar grammar = new GrammarDialog(frame).showDialog();
    printRules(grammar);
    if(grammar != null){
      printRules(new GrammarDialog(frame).showDialog(grammar));
    }
    // Exits explicitly because the frame's AWT event thread would otherwise keep the process
    // running.
    System.exit(0);
  }

  static void printRules(Grammar grammar){
    if(grammar == null){
      System.out.println("No grammar was entered.");
      return;
    }
    for(int i=0;i<grammar.get_num_rules();i++){
      System.out.println(grammar.getRule(i));
    }
  }
}
