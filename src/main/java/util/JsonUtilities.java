package util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the programs and effectivity points of BOMJson_Independent.json.
 */
public class JsonUtilities {

    private static final Logger logger = LogManager.getLogger(JsonUtilities.class);

    private JsonUtilities() {
    }

    /**
     * One key per program: its programCode, with its UniqueId as the value.
     */
    public static Map<String, String> getProgramList( String file ) throws IOException {
        Map<String, String> programs = new HashMap<>();
        new ObjectMapper().readTree( new File( file ) ).at( "/programContainer/componentsMap" )
                .forEach( program -> programs.put( program.path( "programCode" ).asText().trim(),
                        program.path( "UniqueId" ).asText().trim() ) );
        return programs;
    }

    /**
     * Each effectivity point by its UniqueId. A file that can't be read gives an empty map.
     */
    public static Map<String, JsonNode> geteffectiveInOutReferences( String file ) {
        Map<String, JsonNode> points = new HashMap<>();
        try {
            new ObjectMapper().readTree( new File( file ) ).at( "/effectivityContainer/componentsMap" )
                    .forEach( point -> points.put( point.path( "UniqueId" ).asText().trim(), point ) );
        }
        catch( IOException ex ) {
            logger.error( "Unable to read effectivity points from {}: {}", file, ex.toString() );
        }
        return points;
    }
}
