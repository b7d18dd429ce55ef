/**
 * The main class that LauncherTest packs into a launcher jar. Symbol comes from the inner jar, so
 * the line is printed only when that jar is on the child's class path.
 */
public class LaunchedProgram{

  public static void main(String[] args){
    // Loading Symbol needs inner.jar on the class path, since the launcher jar holds no
    // Symbol.class.
    Symbol symbol = new Symbol();
    symbol.setNameSymbol("from inner.jar");
    System.out.println(symbol.getNameSymbol());
  }
}
