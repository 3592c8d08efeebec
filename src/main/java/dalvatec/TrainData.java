/*
 * Accumulates training amounts per intensity zone: set adds positive values to the matching zone
 * field and to total, and get reads one zone back. The add methods sum dst, hm and tm, which are
 * kept apart from total.
 */
package dalvatec;

class TrainData {
	public float total = 0;
	public float k0    = 0;
	public float ga1   = 0;
	public float ga2   = 0;
	public float wsa   = 0;
	public float ka    = 0;
	public float sk    = 0;
	public float st    = 0;
	public float dst   = 0;
	public float hm    = 0;
	public float tm    = 0;
	
	public void set(String area, String value) {
		// Null, blank or unparseable text becomes 0, which the float overload then ignores, so bad
		// input adds nothing.
		float fVal = 0;
		if (value != null) {
			value = value.trim();
			try {
				if (value.length()>0) fVal = (Float.valueOf(value)).floatValue();
			} catch (Exception e) {
				fVal = 0;
			}
		}
		this.set(area, fVal);
	}
	
	public void set(String area, float value) {
		if (area != null) {
			area = area.trim();
			// Only positive values count. An unknown area name is added to total and taken back at
			// once, so set("XY", 2) leaves every field unchanged.
			if ((area.length()>0) && (value>0)) {
				total += value;
				if (area.equals("K0"))       k0 += value;
				else if(area.equals("GA1"))  ga1 += value;
				else if(area.equals("GA2"))  ga2 += value;
				else if(area.equals("WSA"))  wsa += value;
				else if(area.equals("KA"))   ka += value;
				else if(area.equals("SK"))   sk += value;
				else if(area.equals("ST"))   st += value;
				else total -= value;
			}
		}
	}
	
	/**
	 * Names are matched after trimming; any other non-null name, an empty one included, returns
	 * total, while null returns 0.
	 */
	public float get(String area) {
		if (area != null) {
			area = area.trim();
			if (area.equals("K0"))               return k0;
			else if(area.equals("GA1"))          return ga1;
			else if(area.equals("GA2"))          return ga2;
			else if(area.equals("WSA"))          return wsa;
			else if(area.equals("KA"))           return ka;
			else if(area.equals("SK"))           return sk;
			else if(area.equals("ST"))           return st;
			else                                 return total;
		}
		return 0;
	}
	
	public void addDst(float value) {
		dst += value;
	}

	public void addHm(float value) {
		hm += value;
	}

	public void addTm(float value) {
		tm += value;
	}

}
