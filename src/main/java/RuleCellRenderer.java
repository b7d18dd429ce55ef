/*
 * Renders each grammar rule in the JList as a newly made panel that paints the row itself: a
 * 1-based index, the left side, an arrow, then each right-side symbol, with terminals in blue and
 * the others in black. The preferred size is the width of the rule's toString and one line's
 * height in the same font.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class RuleCellRenderer implements ListCellRenderer{

    /**
     * value is cast to Rule, so the list model must hold only Rule objects.
     */
    public Component getListCellRendererComponent(
       JList list,
       Object value,
       int index,
       boolean isSelected,
       boolean cellHasFocus){

       // Create a JPanel with customized paint method and
       // getPreferredSize
       JPanel renderer = new JPanel(){
         public void paintComponent(Graphics g){
           super.paintComponent(g);
           Rule rule = (Rule)value;
           Font plainFont = new Font("Helvetica", Font.PLAIN, 12);
           FontMetrics fm = g.getFontMetrics(plainFont);
           g.setFont(plainFont);
           int currentx = 5;
           // Putting the baseline at the ascent places the top of the text at the top of the row.
           int currenty = fm.getAscent();

           // set the background
           g.setColor(isSelected ? list.getSelectionBackground() : list.getBackground());
           g.fillRect(0,0,getWidth(),getHeight());

           // set the foreground
           g.setColor(isSelected ? list.getSelectionForeground() : list.getForeground());

           // Draw the index
           int myIndex = index+1;
           String text = new String("["+myIndex+"]  ");
           g.drawString(text, currentx, currenty);
           // currentx advances by each drawn string's width, so the pieces sit end to end. For
           // example, '[1]  ' is drawn at x 5 and the left side follows right after it.
           currentx += fm.stringWidth(text);

           // Draw the left side of the rule
           text = rule.getLeftside();
           g.setColor(Color.black);
           g.drawString(text,currentx,currenty);
           currentx += fm.stringWidth(text);
           text = new String(" --> ");
           g.drawString(text,currentx,currenty);
           currentx += fm.stringWidth(text);

           // Draw the right side symbols of the rule
           for(int i=0;i<rule.getNumRSymbols();i++){
             // reset color
             g.setColor(Color.black);
             text = new String(rule.getRightSym(i).getNameSymbol()+" ");
             if(rule.getRightSym(i).getIsTerminal()){
               g.setFont(plainFont);
               g.setColor(Color.blue);
               g.drawString(text,currentx,currenty);
               currentx += fm.stringWidth(text);
             }
             else{
               g.setFont(plainFont);
               g.setColor(Color.black);
               g.drawString(text,currentx,currenty);
               currentx += fm.stringWidth(text);
             }
           }
         }

         public Dimension getPreferredSize(){
           Font plainFont = new Font("Helvetica", Font.PLAIN, 12);
           FontMetrics fm = getFontMetrics(plainFont);
           String ruleString = ((Rule)value).toString();
           return new Dimension(fm.stringWidth(ruleString),fm.getHeight());
         }

       };

       return renderer;
    }
}
