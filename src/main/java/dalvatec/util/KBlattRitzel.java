/*
 * Holds chainring and sprocket tooth counts in 1-based arrays, with 1000 in every unused slot.
 * Sprockets stay sorted in ascending order with no duplicates. Chainrings are appended in call
 * order. The ratio methods divide chainring by sprocket over every filled pair of entries.
 */
package dalvatec.util;

class KBlattRitzel
{
 /**
  * Holds sprocket counts in slots 1 to nRitzel. Slot 0 and every slot past nRitzel hold 1000.
  */
 public int[] nZRitzel = new int[30];
 public int[] nZKBlatt = new int[10];
 public int[] xposKBlatt = new int[10];
 public int[] yposKBlatt = new int[10];
 public int[][] xposRitzel = new int[10][30];
 public int nRitzel = 0;
 public int nKBlatt = 0;

 KBlattRitzel()
 {
// initialize the Ritzel and Kettenblatt variables
  for (int i=0; i<30; i++)
  {
   nZRitzel[i] = 1000;
   for (int j=0;j<10;j++)
   {
     xposRitzel[j][i] = 0;
   }
  }
  for (int i=0; i<10; i++)
  {
   nZKBlatt[i] = 1000;
   xposKBlatt[i] = 0;
   yposKBlatt[i] = 0;
  }
 }

 /**
  * Appends after the last chainring with no sorting and no duplicate check; slot 0 is never
  * filled.
  */
 public void AddKBlatt(int nZaehne)
 {
  if (nKBlatt >= nZKBlatt.length-1) return;
  nKBlatt = nKBlatt+1;
  nZKBlatt[nKBlatt] = nZaehne;
 }

 /**
  * Joins entries 1 to nKBlatt with commas, so 34 and 50 give "34,50"; an empty set gives an empty
  * string.
  */
 public String getKBlatt()
 {
  String result = "";
  for (int i=1;i<=nKBlatt;i++)
  {
   if (i>1) result = result+",";
   result = result+nZKBlatt[i];
  }

  return result;
 }

 /**
  * Inserts in sorted order. With {14,17}, adding 15 fails the test against 14, succeeds against 17
  * at i=1, moves 1000 to slot 4 and 17 to slot 3, then writes 15 to slot 2, giving 14,15,17.
  */
 public void AddRitzel(int nZaehne)
 {
  if (nRitzel==0) { nRitzel = 1; nZRitzel[1] = nZaehne;}
  else
   {
    if (!ExistRitzel(nZaehne))
     {
	for (int i=0; i<nRitzel+1; i++)
	 {
	  // The 1000 in slot nRitzel+1 makes any real count larger than every entry land at the end.
	  if(nZaehne < nZRitzel[i+1])
	   {
	    for (int j=nRitzel+1; j>i; j--)
	     {
	      nZRitzel[j+1] = nZRitzel[j];
	     }
	    nZRitzel[i+1] = nZaehne;
	    nRitzel++;
	    break;
	   }
	 }
     }
   }
 }

 public String getRitzel()
 {
  String result = "";
  for (int i=1;i<=nRitzel;i++)
  {
   if (i>1) result = result+",";
   result = result+nZRitzel[i];
  }

  return result;
 }

 /**
  * Removing a middle entry shifts later entries down one slot and writes 1000 into the freed last
  * slot. An absent count leaves the set unchanged.
  */
 public void RemoveRitzel(int nZaehne)
 {
  for (int i=1;i<nRitzel+1;i++)
  {
   if (nZRitzel[i] == nZaehne) 
    {
     if (i != nRitzel)
      {
       for (int j=i; j<nRitzel; j++)
       {
        nZRitzel[j] = nZRitzel[j+1];
       }
       nZRitzel[nRitzel] = 1000;
       nRitzel--;
       break;
      }
     nZRitzel[i] = 1000;
     nRitzel--;
    }
  }  
 }

 public void RemoveKBlatt(int nZaehne)
 {
  for (int i=1;i<nKBlatt+1;i++)
  {
   if (nZKBlatt[i] == nZaehne) 
    {
      if (i != nKBlatt)
      {
       for (int j=i; j<nKBlatt; j++)
       {
        nZKBlatt[j] = nZKBlatt[j+1];
       }
       nZKBlatt[nKBlatt] = 1000;
       nKBlatt--;
       break;
     }
      nZKBlatt[i] = 1000;
      nKBlatt--;
    }
  }
 }

 public void Clear()
 {
  nRitzel = 0;
  nKBlatt = 0;
  // initialize the Ritzel and Kettenblatt variables
  for (int i=0; i<30; i++)
  {
   nZRitzel[i] = 1000;
   for (int j=0;j<10;j++)
   {
     xposRitzel[j][i] = 0;
   }
  }
  for (int i=0; i<10; i++)
  {
   nZKBlatt[i] = 1000;
   xposKBlatt[i] = 0;
   yposKBlatt[i] = 0;
  }
 }

 public boolean ExistRitzel(int nZahl)
 {
  for (int i=1;i<nRitzel+1;i++)
  {
   if(nZahl == nZRitzel[i]) return true;
  }
  return false;
 }

 /**
  * Returns 0 when the count is absent; real entries start at index 1.
  */
 public int getIndex(int nZahl)
 {
  for (int i=1;i<nRitzel+1;i++)
  {
   if(nZahl == nZRitzel[i])
    {
     return i;
    }
  }
  return 0;
 }

 /**
  * Gives chainring i divided by sprocket j, so 44 over 11 gives 4.0.
  */
 public double uebers(int i, int j)
 {
  double us = (new Integer(nZKBlatt[i]).doubleValue()/
			  new Integer(nZRitzel[j]).doubleValue());
  return us;
 }

 /**
  * Returns 0 when either set is empty.
  */
 public double maxUebers()
 {
  double maxUebers = 0;

  for (int i=1;i<nKBlatt+1;i++)
  {
   for (int j=1;j<nRitzel+1;j++)
   {
    double u = (new Integer(nZKBlatt[i]).doubleValue()/
		new Integer(nZRitzel[j]).doubleValue());
    if(u > maxUebers) maxUebers = u;
   }
  }
  return maxUebers;
 }

 /**
  * Starts at 1000, so it returns 1000 when either set is empty.
  */
 public double minUebers()
 {
  double minUebers = 1000;

  for (int i=1;i<nKBlatt+1;i++)
  {
   for (int j=1;j<nRitzel+1;j++)
   {
    double u = (new Integer(nZKBlatt[i]).doubleValue()/
		new Integer(nZRitzel[j]).doubleValue());
    if(u < minUebers) minUebers = u;
   }
  }
  return minUebers;
 }



}
