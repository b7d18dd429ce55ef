/**
 * A grammar as submitted from GrammarDialog: its rules in order, its start symbol and a title.
 */
class Grammar{

  /**
   * The constructor fixes the length, and each slot stays null until setRule fills it.
   * get_num_rules reports that length whether or not every slot is filled.
   */
  private Rule[] rules;
  private String start;
  private String title;

  public Grammar(int numRules){
    rules = new Rule[numRules];
  }

  public int get_num_rules(){
    return rules.length;
  }

  public Rule getRule(int i){
    return rules[i];
  }

  public void setRule(int i, Rule rule){
    rules[i] = rule;
  }

  public void setStart(String startSymbol){
    start = startSymbol;
  }

  public void setTitle(String grammarTitle){
    title = grammarTitle;
  }
}
