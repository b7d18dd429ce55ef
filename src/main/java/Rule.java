/**
 * One grammar rule: a left-side name and the symbols of its right side.
 */
class Rule{

  private String leftside;
  /**
   * Starts empty, so getNumRSymbols and toString work before setRightside. setRightside then keeps
   * the caller's array itself, so later changes through either reference are shared.
   */
  private Symbol[] rightside = new Symbol[0];

  public String getLeftside(){
    return leftside;
  }

  public void setLeftside(String left){
    leftside = left;
  }

  public void setRightside(Symbol[] right){
    rightside = right;
  }

  public Symbol getRightSym(int i){
    return rightside[i];
  }

  public int getNumRSymbols(){
    return rightside.length;
  }

  /**
   * Changes the name and terminal flag of the i-th right-side symbol in place, so every holder of
   * this Rule sees the change.
   */
  public void setRightSymbol(int i, String name, boolean terminal){
    rightside[i].setNameSymbol(name);
    rightside[i].setIsTerminal(terminal);
  }

  /**
   * "left --> sym sym", names only. GrammarDialog compares rules by this text to find duplicates.
   */
  public String toString(){
    // Example: leftside S with symbols a and A gives "S --> a A". An empty right-side array gives
    // just "S -->". A null leftside is printed as "null".
    String text = leftside + " -->";
    for(int i=0;i<rightside.length;i++){
      text = text + " " + rightside[i].getNameSymbol();
    }
    return text;
  }
}
