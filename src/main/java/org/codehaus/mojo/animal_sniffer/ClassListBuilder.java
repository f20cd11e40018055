/*
 * Reads one class file image at a time in process, which overrides a ClassFileVisitor hook, and
 * adds that class's dotted name to a set. getPackages returns that same set, so callers read the
 * results after visiting. Despite its name, the set holds fully qualified class names rather than
 * package names.
 */
package org.codehaus.mojo.animal_sniffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.codehaus.mojo.animal_sniffer.logging.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Collects the full list of classes from a set of jars/directories
 */
public class ClassListBuilder
        extends ClassFileVisitor
{
    private final Set packages;

    private final Logger logger;

    public Set getPackages()
    {
        return packages;
    }

    /**
     * Keeps the caller's set itself rather than a copy, so names added here show up in it
     * directly, and a repeated class adds nothing new.
     */
    public ClassListBuilder(Set packages, Logger logger)
    {
        this.packages = packages;
        this.logger = logger;
    }

    public ClassListBuilder( Logger logger )
    {
        this( new HashSet(), logger );
    }

    @Override
    protected void process( String name, InputStream image )
            throws IOException
    {
        try
        {
            ClassReader cr = new ClassReader( image );
            // Only visit is overridden, so only the class's own name from its header is recorded.
            cr.accept( new ClassVisitor( Opcodes.ASM4 )
            {
                // Add all class names to the packages Set
                @Override
                public void visit( int version, int access, String name, String signature, String superName,
                                   String[] interfaces )
                {
                    // ASM reports internal names such as java/lang/String; this turns them into
                    // java.lang.String, and nested classes keep their '$'.
                    packages.add( name.replace( '/', '.' ) );
                }
            }, 0 );
        }
        catch ( ArrayIndexOutOfBoundsException e )
        {
            // ClassReader can throw this on truncated or malformed bytes. The error is logged and
            // then rethrown as an IOException, with the original exception as its cause.
            logger.error( "Bad class file " + name );
            IOException ioException = new IOException( "Bad class file " + name );
            ioException.initCause( e );
            throw ioException;
        }
    }
}
