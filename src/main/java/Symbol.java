/**
 * One symbol of a rule's right side: its name and whether it is a terminal. The flag is set by
 * Rule.setRightSymbol when GrammarDialog recomputes the terminals.
 */
class Symbol{

  /**
   * Stays null until setNameSymbol is called, and Rule.toString prints it as "null" until then.
   */
  private String nameSymbol;
  /**
   * Defaults to false, so a new Symbol counts as a nonterminal until its flag is set.
   */
  private boolean isTerminal;

  public void setNameSymbol(String name){
    nameSymbol = name;
  }

  public String getNameSymbol(){
    return nameSymbol;
  }

  public void setIsTerminal(boolean terminal){
    isTerminal = terminal;
  }

  public boolean getIsTerminal(){
    return isTerminal;
  }
}
