/*
 * Builds one class-path string from the running JVM's settings. It starts with java.class.path and
 * adds entries from env.class.path and sun.boot.class.path, then adds the .jar files found in the
 * java.ext.dirs directories. On a JVM whose vendor string lacks "Sun", four library archives under
 * ReportEnv.libPath are added last. The class keeps no state, so each call rebuilds the string
 * from the current system properties.
 */
package jet.util;

import java.io.File;
import java.util.StringTokenizer;

import jet.ReportEnv;

/**
 *
 * ClassPath를 리턴해준다
 */
public class FullClassPath 
{
    /**
     * 전체 클래스 패스를 가져온다
     * @return 최종적인 클래스 패스
     */
    public static String getFullClassPath() 
    {
        String vendor = System.getProperty("java.vendor");
        String classPath = System.getProperty("java.class.path");

        String env;
        if((env = System.getProperty("env.class.path")) != null) 
        {
            // 아직 포함되지 않은 경로만 덧붙인다
            StringTokenizer st = new StringTokenizer(env, File.pathSeparator);
            while(st.hasMoreTokens()) 
            {
                String token = st.nextToken();
                // The test is a substring match, so a token already contained anywhere in the
                // string, even inside a longer entry, is skipped.
                if(classPath.indexOf(token) < 0) 
                {
                    // A separator is added only when the string doesn't already end with one; for
                    // example "a.jar" plus "b.jar" on Unix gives "a.jar:b.jar".
                    if(!classPath.endsWith(File.pathSeparator))
                        classPath = classPath.concat(File.pathSeparator);

                    classPath = classPath.concat(token);
                }
            }
        }

        if((env = System.getProperty("sun.boot.class.path")) != null) 
        {
            StringTokenizer st = new StringTokenizer(env, File.pathSeparator);
            while(st.hasMoreTokens()) 
            {
                String token = st.nextToken();
                if(classPath.indexOf(token) < 0) 
                {
                    if(!classPath.endsWith(File.pathSeparator))
                        classPath = classPath.concat(File.pathSeparator);

                    classPath = classPath.concat(token);
                }
            }
        }

        // 확장 디렉토리에 있는 jar 파일들을 덧붙인다
        if((env = System.getProperty("java.ext.dirs")) != null) 
        {
            StringTokenizer st = new StringTokenizer(env, File.pathSeparator);
            while(st.hasMoreTokens()) 
            {
                String token = st.nextToken();

                // The File is made from the raw token before the trailing separator is added, so
                // it names the directory itself.
                File file = new File(token);
                int i;

                // The trailing separator makes token + name a full path, as in "/ext/" + "x.jar".
                if(!token.endsWith(File.separator)) 
                {
                    token = token.concat(File.separator);
                }
                
                if(file.isDirectory()) 
                { 
                    String[] names = file.list();
                    i = names.length;
                    // Entries are visited from the last name that list() returned to the first,
                    // and only names ending in .jar are added.
                    while(--i >= 0) 
                    {
                        String name = names[i];
                        if(name.endsWith(".jar")) 
                        {   
                            String extJar = token + name; 
                            if(classPath.indexOf(extJar) < 0) 
                            {
                                if(!classPath.endsWith(File.pathSeparator))
                                    classPath = classPath.concat(File.pathSeparator);

                                classPath = classPath.concat(extJar);
                            }
                        }                            
                    }
                }
            }
        }

        // The match is case-sensitive.
        if(vendor.indexOf("Sun") == -1) 
        {
            if(classPath.length() != 0) 
            {
                classPath = classPath.concat(File.pathSeparator);
            }
            // libPath is concatenated directly with the file name, so it must already end with a
            // separator. The result then ends with a separator, as in
            // "a.jar:/lib/report.jar:/lib/JREngine.jar:/lib/report.zip:/lib/JREngine.zip:".
            classPath = classPath.concat(ReportEnv.libPath).concat("report.jar");
            classPath = classPath.concat(File.pathSeparator);

            // JET Engine
            classPath = classPath.concat(ReportEnv.libPath).concat("JREngine.jar");            
            classPath = classPath.concat(File.pathSeparator);                        

            classPath = classPath.concat(ReportEnv.libPath).concat("report.zip");
            classPath = classPath.concat(File.pathSeparator);

            // JET Engine
            classPath = classPath.concat(ReportEnv.libPath).concat("JREngine.zip");            
            classPath = classPath.concat(File.pathSeparator);            
        }

        return classPath;
    }
}
