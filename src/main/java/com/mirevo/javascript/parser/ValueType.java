package com.mirevo.javascript.parser;

public class ValueType
{
	public static final int ONLYA$ERROR = 20;
	public static final int ONLY$_ERROR = 30;
	public static final int FORMULAERROR = 40;
	
	/**
	 * value type includes 
	 * [NULLOREMPTY]:	null || ""
	 * [CONSTANCE]: /^[^\$@]/
	 * [$VARIABLE]: /\$[^_]/ 
	 * [$_VARIABLE]: /\$_/
	 * [FORMULAVARIABLE]: /@/
	 */
	public static final int NULLOREMPTY = 0;
	public static final int CONSTANCE = 1;
	public static final int $VARIABLE = 2;
	public static final int $_VARIABLE = 3;
	public static final int FORMULAVARIABLE = 4;
	
	/**
	 * according to following list to determinate value's type
	 * [NULLOREMPTY]:	null || ""
	 * [CONSTANCE]: /^[^\$@]/
	 * [$VARIABLE]: /\$[^_]/ 
	 * [$_VARIABLE]: /\$_/
	 * [FORMULAVARIABLE]: /@/
	 * @param s
	 */
	public static int getValueType(String s){
		if (s == null || s.length() == 0)
			return ValueType.NULLOREMPTY;
		
		int length = s.length();
		
		char c = s.charAt(0);
		
		//四种合法类型:@变量 $_变量 $变量 和常量
		//三种可能的错误: FORMULAERROR 不合法的@变量, ONLYA$ERROR 不合法的$变量, ONLY$_ERROR 不合法的$_变量
		
		if (c =='$'){
			//合法的数据元素变量
			if (1 < length){	
				// "$_" followed by at least one more character is a $_ variable. "$_" on its own
				// is an error.
				if (s.charAt(1) == '_'){					
					if ( 2 < length ){
						return ValueType.$_VARIABLE;	
					}else
						return ValueType.ONLY$_ERROR ;
					
				}
			}else
				return ValueType.ONLYA$ERROR;
			
			// Any '$' followed by a character other than '_' is a $ variable, for example "$a" or
			// "$1".
			return ValueType.$VARIABLE;
			
		}		
		 else if (c == '@'){
			//构造变量
			if (1 < length){
				// '@' followed by anything is a formula variable. '@' alone is FORMULAERROR.
				return ValueType.FORMULAVARIABLE;
			}
			else
				return ValueType.FORMULAERROR;
		}
		// Any string starting with neither '$' nor '@' is a constant, even if it contains '$' or
		// '@' later on.
		return ValueType.CONSTANCE;
	}	
}
