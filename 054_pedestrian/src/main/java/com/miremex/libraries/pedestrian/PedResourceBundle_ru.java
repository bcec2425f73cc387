/*
 * Supplies the Russian-locale table of user-facing texts for the pedestrian library, keyed by the
 * strings that the Messages enum constants return from getKey(). Each entry pairs one key with
 * either a literal format pattern or a string produced at construction time by
 * StringDecoder.toString(). The entries cover parameter and validation errors, display names for
 * enum choices, model-check errors, and multi-line block summaries. The standard ResourceBundle
 * machinery reads the pairs through getContents() and answers lookups by key. No other state or
 * call order is involved.
 */
package com.miremex.libraries.pedestrian;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle selects this class for a Russian locale through the "_ru" suffix,
 * provided the requested base name is PedResourceBundle in this package; otherwise lookups fall
 * back to the parent or base bundle. Being final, it cannot be extended to override single
 * entries. Any change must keep every key paired with a non-null value, because ListResourceBundle
 * throws NullPointerException on a null key or value when it builds its lookup map.
 */
public final class PedResourceBundle_ru extends ListResourceBundle
{
	/**
	 * Rows are {key, value} pairs read in order; if two rows share a key, the later one overwrites
	 * the earlier in ListResourceBundle's map. This is an instance field, so every new bundle
	 * instance rebuilds the array and runs every StringDecoder construction again; an exception
	 * there makes construction of the bundle itself fail. The placeholders %s, %d, %.2f and %b
	 * only take effect when a caller formats the text, for example with String.format. Arguments
	 * must then match in count, order and type: "[RU] Parameter '%s' should be in the range [%s,
	 * %s]!" with ("speed", 0, 10) gives "[RU] Parameter 'speed' should be in the range [0, 10]!".
	 * Passing a double where %d is expected throws IllegalFormatConversionException. Entries whose
	 * text begins with "\n" add a line break in front of their content, so when one is appended
	 * after a block's main text it starts on a new line. Examples are the maximum speed, group and
	 * arrival lines.
	 */
	private Object[][] resources =
	{
			{ Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.getKey(), "[RU] Paremeter '%s' is not specified!" },

			{ Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.getKey(), "[RU] Parameter '%s' must be greater than %s!" },

			{ Messages.ParameterError.PARAMETER_SHOULD_NOT_BE.getKey(), "[RU] Parameter '%s' should not be %s!" },

			{ Messages.ParameterError.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.getKey(), "[RU] Parameter '%s' cannot be changed dynamically!" },

			{ Messages.ParameterError.PARAMETER_SHOULD_BE_IN_RANGE.getKey(), "[RU] Parameter '%s' should be in the range [%s, %s]!" },


			{ Messages.ParameterError.MORE_THAN_ONE_SETTINGS_ON_DIAGRAM.getKey(), "[RU] There are more than one 'PedSettings' object on a diagram!" },

			{ Messages.ParameterError.UNREACHABLE_TARGET.getKey(), "[RU] Unreachable target: (%.2f, %.2f) on ground 'name: %s' for pedestrian 'id: %d' located at: (%.2f, %.2f)!" },

			{ Messages.ParameterError.POINT_IS_OUT_OF_GROUND_BOUNDS.getKey(), "[RU] Position (%.2f, %.2f) is located outside bounds of ground 'name: %s'!" },

			{ Messages.ParameterError.ARGUMENT_IS_NULL.getKey(), "[RU] Argument '%s' is null!" },

			{ Messages.ParameterError.ELEMENT_DOES_NOT_BELONG_TO.getKey(), "[RU] Element '%s' does not belong to '%s'!" },

			{ Messages.ParameterError.PATHWAY_LOCATED_DIFFERENT_GROUND.getKey(), "[RU] Pathway located in different ground!" },

			{ Messages.ParameterError.QUEUE_ARE_NOT_SPECIFIED_FOR_SERVICES.getKey(), "[RU] Queues are not specified for service '%s'!" },

			// enums
			{ Messages.RateScale.LINEAR.getKey(), "[RU]Linear" },

			{ Messages.RateScale.LOGARITHMIC.getKey(), "[RU]Logarithmic" },

			{ Messages.RateScale.CUSTOM.getKey(), "[RU]Custom" },

			{ Messages.GroupFormation.SWARM.getKey(), "[RU]Swarm" },

			{ Messages.GroupFormation.FRONT.getKey(), "[RU]Front" },

			{ Messages.GroupFormation.CHAIN.getKey(), "[RU]Chain" },

			{ Messages.AssemblyCondition.SIZE_REACHED.getKey(), "[RU]On size reached" },

			{ Messages.AssemblyCondition.TIMEOUT.getKey(), "[RU]On timeout" },

			{ Messages.AssemblyCondition.TIME_GAP.getKey(), "[RU]On time gap" },

			{ Messages.ServiceGroupBehavior.INDIVIDUAL_SERVING.getKey(), "[RU]All group members are serviced individually" },

			{ Messages.ServiceGroupBehavior.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA.getKey(), "[RU]Only one member is serviced, others wait in a waiting area" },

			{ Messages.ServiceGroupBehavior.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE.getKey(), "[RU]Only one member is serviced, others wait in a queue" },

			{ Messages.QueueChoicePolicy.SHORTEST_QUEUE.getKey(), "[RU]Shortest queue" },

			{ Messages.QueueChoicePolicy.CLOSEST_QUEUE.getKey(), "[RU]Closest queue" },

			{ Messages.QueueChoicePolicy.CUSTOM.getKey(), "[RU]Other" },

			{ Messages.EscalatorChoicePolicy.CLOSEST_QUEUE.getKey(), "[RU]Closest queue" },

			{ Messages.EscalatorChoicePolicy.CUSTOM.getKey(), "[RU]Other" },

			{ Messages.DelayType.TIMEOUT.getKey(), "[RU]On delay time expiry" },

			{ Messages.DelayType.MANUAL.getKey(), "[RU]On free() function call" },

			{ Messages.DelayStartsWhen.SINCE_ENTER_BLOCK.getKey(), "[RU]Pedestrian enters the object" },

			{ Messages.DelayStartsWhen.SINCE_BEGIN_WAIT.getKey(), "[RU]Ped stops at the point" },

			{ Messages.DelayStartsWhen.SINCE_MANUAL_CALL.getKey(), "[RU]User calls activate() function" },

			{ Messages.ArrivalType.RATE.getKey(), "[RU]Rate" },

			{ Messages.ArrivalType.INTERARRIVAL_TIME.getKey(), "[RU]Interarrival time" },

			{ Messages.ArrivalType.RATE_SCHEDULE.getKey(), "[RU]Rate schedule" },

			{ Messages.ArrivalType.ARRIVAL_SCHEDULE.getKey(), "[RU]Arrival schedule" },

			{ Messages.ArrivalType.MANUAL.getKey(), "[RU]User calls inject() function" },

			{ Messages.AttractorChoice.NONE.getKey(), "[RU]None" },

			{ Messages.AttractorChoice.RANDOM.getKey(), "[RU]Random" },

			{ Messages.AttractorChoice.FREE.getKey(), "[RU]Free" },

			{ Messages.AttractorChoice.CUSTOM.getKey(), "[RU]Custom" },

			// Validity Check
			{ Messages.ModelCheckError.ERROR_EDUCATIONAL_BLOCK_COUNT.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ -6563036092708726093L, 1418894220808116271L, -1491918354291072821L, 985277906635926855L, 154398582534212118L, 7006382979057111954L, 8240724247037172155L, 1873356295868505398L, 7769433316531940924L, 4208173324853480311L, 7189726075766152453L, 4835703277591626680L, 281554326573408069L, 2789490653380216130L, 1867780796360866049L, -8225659063915207375L, -6463391538249544708L }).toString(), },

			{ Messages.ModelCheckError.ERROR_EDUCATIONAL_UNSUPPORTED_BLOCKS.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ 4066982924683381794L, -4303685265436330650L, 2874794449859025349L, 6030687063253373935L, 26687772251949040L, -3498171655629642798L, -7015190408391888739L, -7939487342969738608L, 4229332054365568262L, -6337129953084325105L, -419593150815416772L, 8915917396471654423L }).toString(), },

			{ Messages.ModelCheckError.ERROR_EDUCATIONAL_BLOCK_TOTAL_COUNT.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ 4683522848297828932L, -6425088675735286391L, 3582314304933285032L, -4852799572539287388L, 645064443810077769L, 677128607302868915L, 5192740137577118382L, 9078261446523641826L, -6240985334068848068L, 8279506627591083767L, -9104497236007639264L, 9163613561118835387L, 1704696042126572287L, -4739386569730804839L, -4704568907214963363L, -993842512660536759L, -8820099013372615205L, -3065055395802937405L, 6340166119373775567L, 3035067311773706615L, 3352554424657205089L, -1354618239475957027L, -6566064444313145168L, 485499151791521316L, -7723831390710090366L }).toString(), },

			{ Messages.ModelCheckError.ERROR_EDUCATIONAL_SIMULATION_TIME.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ -248358166828997240L, 7478298232371022632L, 884380641416771675L, -1909910069650316843L, -8979113540657482413L, -4739524768425903570L, 1610713898386510453L, -8872264418756039123L, 7803621272186951256L, 7861692727300786288L, -89924166017373501L, 2916560730262364857L, 389277371003966697L, 6472200929582864784L, -6830283803154520689L, -228461093558667123L, 869949723502594701L, -1929058101975481745L, 9068906178520748643L, -2757802413104354220L, -4758856765213967208L, 2843342677872419801L, 7067058166298508151L, 9081386353146490842L, -5605051091296371372L, -2535941476126637303L, 8875677274597006009L, -7878155675579408974L, -3509125986164045755L, 5155919509891523866L }).toString(), },

			{ Messages.ModelCheckError.ERROR_PLE_BLOCK_COUNT.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ 2034076878064947082L, -1287417717083606627L, -6103388530093323004L, 7267618356519294966L, 5357172402741567637L, -3035652619773678959L, -2816039342739019465L, 1412096522383831678L, -7439898220609884876L, -2310175776506687902L, 5799254744371309469L, -3103826812822511406L, -2228981461017617339L, 8057520341860866945L, -1361804284650641972L, -7584739041620383302L, 6588309136988744240L, 7241138398761498705L }).toString(), },

			{ Messages.ModelCheckError.ERROR_PLE_UNSUPPORTED_BLOCKS.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ -2746950663816315125L, 7837612327413882002L, 6464177332536482170L, 1332953818878927310L, -4098834081235147931L, -1105964663562931363L, 3209374874450920383L, -5535517893745723900L, -4608360345812036549L, -7418076348293423230L, -5985571898455205479L, -8483415599483821456L }).toString(), },

			{ Messages.ModelCheckError.ERROR_PLE_BLOCK_TOTAL_COUNT.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ -898224161713786688L, 6625114760470631370L, -4075926187030183520L, 8650516678200377780L, 2450114024403720510L, 1640333236206885256L, 546453575416875620L, -754426029120843031L, -5944995221001594116L, -1088275133975218240L, -44501560787201337L, -8842809626484778282L, 7243594691969513255L, 682827100754727743L, 1926257030216836593L, 8642806211770492436L, 7354975867993103399L, 3557360848277703310L, 610321264062425901L, -2392390956374415462L, 6127251758456553877L, -5084531047220119188L, 174610883498081147L, 6831311473000934528L, -5404230309192780095L, 1283338396073555018L }).toString(), },

			{ Messages.ModelCheckError.ERROR_PLE_SIMULATION_TIME.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ -5890105876442756627L, 2133894174006701660L, -7542786069063383203L, -7689551279629858369L, -2051428220581337586L, -312445446196012267L, 7043831647459061144L, 6318197533324502064L, -3120872577764318711L, 6216042953865765820L, 8952111757411536374L, 2270243480607358277L, 5832431311658849644L, -5123660216346801390L, 4046456906579493826L, 158013668271909355L, -8978502226556004409L, -4699779923372280739L, 6342874141072909655L, 1518699911341178033L, -4817374501460446067L, -2937649617178863989L, -6726345562359335156L, 6468603398994878728L, -3057237063593081396L, 7962066165503837405L, -9122410768519237347L, 6841513385901646887L, -9003540917546243452L, -2925688740839374375L, 591107418002030028L }).toString(), },

			{ Messages.ModelCheckError.ERROR_ADVANCED_BLOCK_COUNT.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ 7669900164624844094L, -9127601434848061881L, -7109758892391363638L, -1198157779186537332L, 3160410970926008692L, 6123776724615856904L, -4115032270938273103L, 2635622477892461391L, 2902253526504963976L, 7887924269188472777L, -7833669730883669285L, 5968814529858115682L, 6335728164943107334L, 629865845759824737L, -925945375023654085L, -950659180429582283L, 608745365093998444L }).toString(), },

			{ Messages.ModelCheckError.ERROR_ADVANCED_UNSUPPORTED_BLOCKS.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ -4866401257969985705L, 2428390661727093837L, 34868777059179489L, -8854613674142996332L, -6702364959664393430L, 6319287875443942838L, 8644353903609044518L, -7519993216946661535L, 2374018020133991395L, 429216493336104607L, -466010210647784801L }).toString(), },

			{ Messages.ModelCheckError.ERROR_ADVANCED_BLOCK_TOTAL_COUNT.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ -7499332469751233808L, 3288728077650378971L, -1696582746430353864L, 1654735882001731393L, 2426157655013816173L, -3678844489721843647L, -1570087251122390320L, 5274632550193944608L, -7213005069127450025L, -4409853459050580315L, 7145560011285685818L, 5213538893919009317L, 6617601554117346366L, -6739754308619698814L, 7346115539987961548L, 4901103467850201516L, 914954792299237208L, 2163607023027519305L, -1725986313376227466L, -2703935518981520209L, -1901471373511579000L, -2625522137798786634L, 4649144990540533181L, -70016481502875671L, -9136516120403718448L }).toString(), },

			{ Messages.ModelCheckError.ERROR_ADVANCED_SIMULATION_TIME.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ -8650255608718419884L, -6046036981795009710L, -2538588076355148009L, -4910173734576508351L, -2083118079231087604L, 7868503525458412038L, 6729305310689029767L, -4176664437616624161L, 4991794792011231457L, 5388414139228493387L, -4274161564814077319L, -8401494012254421265L, -5924788437288547565L, -6173843357626961143L, -7980707288881668639L, -7178324482646536560L, -161641309146154608L, -5230493269366085106L, -4083476999668690418L, 3756292750671686730L, -5316568260142917134L, -5790493162969845894L, 5693822098958821676L, -646096732907470526L, 7741588518659137997L, -3551070787034528969L, -3287766866189555237L, 7461011291860325771L, -6106169419376942509L, 8373644935131030481L }).toString(), },

			{ Messages.ModelCheckError.ERROR_NOT_AVAILABLE.getKey(), new com.miremex.libraries.pedestrian.StringDecoder(new long[]{ -933137722943634932L, -3791487991569749029L, 4416023547145986345L, -4275281294084905963L, 221027927541851082L, 2948690851826261223L, -5830124106475986919L, -4135402633840378603L, 970602543658171902L, -3012694765621598475L }).toString(), },

			// Block information
			{ Messages.BlockType.AREA_DESCRIPTOR.getKey(), "[RU] %s : PedAreaDescriptor\n[RU]   Peds in area:  %d" },

			{ Messages.BlockType.AREA_DESCRIPTOR_MAXIMUM_SPEED.getKey(), "\n[RU]   Maximum speed: %d" },

			{ Messages.BlockType.AREA_DESCRIPTOR_SPEED_FACTOR.getKey(), "\n[RU]   Speed factor:  %d" },

			{ Messages.BlockType.AREA_DESCRIPTOR_MOVING_SPEED.getKey(), "\n[RU]   Moving speed:  %d" },

			{ Messages.BlockType.AREA_DESCRIPTOR_THROUGHPUT.getKey(), "\n[RU]   Throughput:    %d" },

			{ Messages.BlockType.CHANGE_GROUND.getKey(), "[RU] %s : PedChangeGround\n[RU]   In:       %d\n[RU]   Out:      %d\n[RU]   Contains: %d" },

			{ Messages.BlockType.DENSITY_MAP.getKey(), "[RU]%s : PedDensityMap\n[RU]   Attenuation:      %b\n[RU]   Transparensy:     %.2f\n[RU]   Critical density: %.2f\n[RU]   Color scheme:     %s" },

			{ Messages.BlockType.ENTER.getKey(), "[RU] %s : PedEnter\n[RU]   In:                     %d\n[RU]   Out:                    %d\n[RU]   Contains:               %d\n[RU]   Pedestrian count:       %d" },

			{ Messages.BlockType.ENTER_GROUPS.getKey(), "\n[RU]   Group assembled:        %d\n[RU]   Grouping mode:          %s\n[RU]   Group formation:        %s\n[RU]   Group service behavior: %s\n[RU]   Group solid cancelling: %b" },

			{ Messages.BlockType.EXIT.getKey(), "[RU]%s : PedExit\n[RU]   In:       %d\n[RU]   Out:      %d\n[RU]   Contains: %d" },

			{ Messages.BlockType.GO_TO.getKey(), "[RU]%s : PedGoTo\n[RU]   In:              %d\n[RU]   Out:             %d\n[RU]   Cancel:          %d\n[RU]   Contains:        %d\n[RU]   Reach tolerance: %.2f" },

			{ Messages.BlockType.GROUP_ASSEMBLE.getKey(), "[RU]%s : PedGroupAssemble\n[RU]   In:                     %d\n[RU]   Out:                    %d\n[RU]   Cancel:                 %d\n[RU]   Contains:               %d\n[RU]   Group assembled:        %d\n[RU]   Grouping mode:          %s\n[RU]   Group formation:        %s\n[RU]   Group service behavior: %s" },

			{ Messages.BlockType.GROUP_CHANGE_FORMATION.getKey(), "[RU]%s : PedGroupChangeFormation\n[RU]   In:              %d\n[RU]   Out:             %d\n[RU]   Group formation: %s" },

			{ Messages.BlockType.GROUP_DISASSEMBLE.getKey(), "[RU]%s : PedGroupDisassemble\n[RU]   In:                 %d\n[RU]   Out:                %d\n[RU]   Group disassembled: %d" },

			{ Messages.BlockType.SERVICE.getKey(), "[RU]%s : PedService\n[RU]   In:                  %d\n[RU]   Out:                 %d\n[RU]   Cancel:              %d\n[RU]   Contains:            %d\n[RU]   Markup:              %s\n[RU]   Queue choice policy: %s" },

			{ Messages.BlockType.ESCALATOR.getKey(), "[RU]%s : PedEscalator\n[RU]   In:                      %d\n[RU]   Out:                     %d\n[RU]   Cancel:                  %d\n[RU]   Contains:                %d\n[RU]   Markup:                  %s\n[RU]   Escalator choice policy: %s" },

			{ Messages.BlockType.SETTINGS.getKey(), "[RU]%s : PedSettings\n[RU]   Pedestrian count: %d\n[RU]   Group count:      %d\n[RU]   Time step:        %.2f" },

			{ Messages.BlockType.SINK.getKey(), "[RU]%s : PedSink\n[RU]   In: %d" },

			{ Messages.BlockType.SOURCE.getKey(), "[RU]%s : PedSource\n[RU]   Out:                    %d\n[RU]   Contains:               %d\n[RU]   Pedestrian count:       %d" },

			{ Messages.BlockType.SOURCE_GROUPS.getKey(), "\n[RU]   Group assembled:        %d\n[RU]   Group formation:        %s\n[RU]   Group service behavior: %s\n[RU]   Group solid cancelling: %b" },

			{ Messages.BlockType.SOURCE_ARRIVAL.getKey(), "\n[RU]   Arrive according to:    %s" },

			{ Messages.BlockType.SOURCE_ARRIVAL_RATE.getKey(), "\n[RU]   Rate:                   %.2f" },

			{ Messages.BlockType.SOURCE_MAXIMUM_ARRIVALS.getKey(), "\n[RU]   Maximum arrivals:       %d" },

			{ Messages.BlockType.WAIT.getKey(), "[RU]%s : PedWait\n[RU]   In:               %d\n[RU]   Out:              %d\n[RU]   Cancel:           %d\n[RU]   Contains:         %d\n[RU]   Use attractors:   %s\n[RU]   Delay ends:       %s" },

			{ Messages.BlockType.WAIT_DELAY_STARS_WHEN.getKey(), "\n[RU]   Delay start when: %s" },

			{ Messages.BlockType.WAIT_CAPACITY.getKey(), "\n[RU]   Capacity:         %d" },

			{ Messages.BlockType.WAIT_TOUCH_TOLERANCE.getKey(), "\n[RU]   Touch tolerance:  %.2f" }
	};

	/**
	 * ListResourceBundle calls this when the first lookup happens and caches the resulting key
	 * map. The method is final, so subclasses cannot replace the table.
	 */
	@Override
	protected final Object[][] getContents()
	{
		// The stored array itself is returned, not a copy. Changing its rows after the first
		// lookup has no effect on the lookups already cached by ListResourceBundle.
		return this.resources;
	}
}
