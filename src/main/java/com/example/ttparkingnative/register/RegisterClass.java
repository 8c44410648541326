/*
 * Encodes a SIM identifier by putting a leading "a" and then replacing each digit with a fixed
 * character; any non-digit character is dropped.
 */
package com.example.ttparkingnative.register;

/**
 * 
 * KLASSE FÜR DIE VERSCHLÜSSELUNG DER SIM DATEN
 *
 */
public class RegisterClass {

	public RegisterClass(String Sim)
	{
	
	}
	
	/**
	 * 
	 *  VERSCHLÜSELT EINE SIMCARD ID
	 *  return verschlüsselte ID (as string)
	 *  
	 */
	public static String EncryptSim(String Sim)
	{
		// Example: "105" gives "ajh9". Digits 3 and 7 both become "w", so different inputs can
		// yield the same code.
		String code = "a";
		
		char[] charArray2 = Sim.toCharArray();
		for ( char c : charArray2 ) 
		{
			if(c =='0')
			{
				code = code+"h";
			}
			if(c =='1')
			{
				code = code+"j";
			}
			if(c =='2')
			{
				code = code+"g";
			}
			if(c =='3')
			{
				code = code+"w";
			}
			if(c =='4')
			{
				code = code+"l";
			}
		    if (c =='5')
		    {
		    	code = code+"9";
		    }
			if(c =='6')
			{
				code = code+"q";
			}
			if(c =='7')
			{
				code = code+"w";
			}
			if(c =='8')
			{
				code = code+"1";
			}
			if(c =='9')
			{
				code = code+"d";
			}
		}
		return code;
	}
	
}
